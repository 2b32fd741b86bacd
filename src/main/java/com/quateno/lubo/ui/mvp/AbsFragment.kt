/*
 * Gives BaseFragment a presenter and the LifecycleView methods: showLoading and hideLoading map
 * onto the base's dialog calls, and showMessage maps onto a toast. Subclasses supply getPresenter
 * and initView, while initData and initListeners are left empty here. bindToLifecycle ends a
 * stream with takeUntil once onDestroy fires the private subject.
 */
package com.quateno.lubo.ui.mvp

import android.os.Bundle
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.PublishSubject

/**
 * A BaseFragment with a presenter, made by getPresenter in onCreate and kept as mPresenter. Its
 * views are set up in initView.
 */
abstract class AbsFragment : BaseFragment(), MvpContract.LifecycleView {

    protected var mPresenter: BasePresenter<*>? = null

    private val destroyed = PublishSubject.create<Any>()

    abstract fun getPresenter(): BasePresenter<*>

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike AbsActivity, the presenter is made after the base onCreate, so mPresenter is
        // still null for anything that base method does.
        mPresenter = getPresenter()
    }

    override fun initViews() {
        initView()
    }

    override fun initData() {}

    override fun initListeners() {}

    fun showMessage(message: String) {
        showToast(message)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun <T> bindToLifecycle(): ObservableTransformer<T, T> =
            ObservableTransformer { upstream -> upstream.takeUntil(destroyed) }

    override fun onDestroy() {
        // Fired before super.onDestroy, so requests bound with bindToLifecycle are cut off while
        // the fragment is still intact.
        destroyed.onNext(Unit)
        super.onDestroy()
    }
}
