/*
 * A volatile flag, so a release on one thread is seen by a later read on another thread.
 */
package com.bumptech.glide.h.a;

/**
 * State flag of a pooled object: the pool sets it on release and clears it on acquire.
 */
public class StateVerifier {
    // True while the object sits released in its pool.
    volatile boolean isReleased;

    public void setRecycled(boolean released) {
        isReleased = released;
    }
}
