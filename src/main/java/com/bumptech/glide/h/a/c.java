package com.bumptech.glide.h.a;

/**
 * State flag of a pooled object: the pool sets it on release and clears it on acquire.
 */
public class c {
    // True while the object sits released in its pool.
    volatile boolean a;

    public void a(boolean released) {
        a = released;
    }
}
