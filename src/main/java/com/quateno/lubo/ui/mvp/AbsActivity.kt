/*
 * Adds a presenter and lifecycle binding to BaseActivity. bindToLifecycle wraps a stream with
 * takeUntil on a private subject. onDestroy fires that subject before the base teardown, so bound
 * streams end before the dialog and status bar are released.
 */
package com.quateno.lubo.ui.mvp

import android.os.Bundle
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.PublishSubject

/**
 * A BaseActivity with a presenter: getPresenter is called once, before the hooks run, and the
 * presenter it returns is kept as the attached presenter.
 */
abstract class AbsActivity : BaseActivity(), MvpContract.LifecycleView {

    private var attachedPresenter: BasePresenter<*>? = null

    private val destroyed = PublishSubject.create<Any>()

    abstract fun getPresenter(): BasePresenter<*>

    fun getAttachedPresenter(): BasePresenter<*>? = attachedPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate because BaseActivity runs every hook there. This also means
        // getPresenter runs before setContentView, so it cannot touch any view.
        attachedPresenter = getPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun <T> bindToLifecycle(): ObservableTransformer<T, T> =
            ObservableTransformer { upstream -> upstream.takeUntil(destroyed) }

    override fun onDestroy() {
        // The subject is a PublishSubject, so only streams subscribed by now are ended by this
        // emission.
        destroyed.onNext(Unit)
        super.onDestroy()
    }
}
