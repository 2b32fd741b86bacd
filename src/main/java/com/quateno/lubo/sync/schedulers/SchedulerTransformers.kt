/*
 * Provides a reusable ObservableTransformer that subscribes upstream work on the io scheduler and
 * delivers results on the Android main thread, applied via compose().
 */
package com.quateno.lubo.sync.schedulers

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object SchedulerTransformers {

    fun <T> ioMainTransformer(): ObservableTransformer<T, T> {
        return IoToMainTransformer()
    }

    /**
     * A new instance is created per call, with T fixed by the caller's type argument.
     */
    private class IoToMainTransformer<T> : ObservableTransformer<T, T> {
        fun schedule(upstream: Observable<T>): Observable<T> {
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }

        override fun apply(upstream: Observable<T>): ObservableSource<T> {
            return schedule(upstream)
        }
    }
}
