/*
 * Turns a view's clicks into an RxJava stream that emits the clicked view.
 */
package com.quateno.lubo.util;

import android.view.View;

import io.reactivex.Observable;

public class ViewClicks {

    /**
     * Emits the view on each click. The view's click listener is set on subscribe and cleared on
     * dispose, so one subscription at a time.
     */
    public static Observable<View> clicks(final View view) {
        return Observable.create(emitter -> {
            view.setOnClickListener(emitter::onNext);
            // Runs on dispose: the listener is removed, so the view stops holding the emitter.
            emitter.setCancellable(() -> view.setOnClickListener(null));
        });
    }
}
