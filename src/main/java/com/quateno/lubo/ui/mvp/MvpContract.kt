package com.quateno.lubo.ui.mvp

import io.reactivex.ObservableTransformer

interface MvpContract {

    /**
     * The view side of a presenter: a loading state, and bindToLifecycle, which ends a stream
     * (disposing its request) when the view is destroyed.
     */
    interface LifecycleView {
        fun showLoading()

        fun hideLoading()

        fun <T> bindToLifecycle(): ObservableTransformer<T, T>
    }
}
