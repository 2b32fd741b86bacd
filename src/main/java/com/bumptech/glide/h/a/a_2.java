package com.bumptech.glide.h.a;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a pool so an empty pool is filled from a factory, with hooks run on acquire and release.
 */
public final class a_2 {
    // Resetter that leaves released objects unchanged.
    private static final d<Object> a = new d<Object>() {
        @Override
        public void a(Object object) {
        }
    };

    public static <T extends c> Pools.Pool<T> a(int size, a_3<T> factory) {
        return a(new Pools.SimplePool<>(size), factory);
    }

    public static <T extends c> Pools.Pool<T> b(int size, a_3<T> factory) {
        return a(new Pools.SynchronizedPool<>(size), factory);
    }

    public static <T> Pools.Pool<List<T>> a() {
        // Lists pooled this way are capped at 20 by default.
        return a(20);
    }

    // Pool of lists that are cleared when they are released.
    public static <T> Pools.Pool<List<T>> a(int maximumSize) {
        return a(new Pools.SynchronizedPool<>(maximumSize), new a_3<List<T>>() {
            @Override
            public List<T> b() {
                return new ArrayList<>();
            }
        }, new d<List<T>>() {
            @Override
            public void a(List<T> list) {
                // Cleared on release, so a reused list is always handed out empty.
                list.clear();
            }
        });
    }

    private static <T extends c> Pools.Pool<T> a(Pools.Pool<T> pool, a_3<T> factory) {
        return a(pool, factory, b());
    }

    private static <T> Pools.Pool<T> a(Pools.Pool<T> pool, a_3<T> factory, d<T> resetter) {
        return new b_2<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> d<T> b() {
        // The unchecked cast holds because this resetter never touches its argument.
        return (d<T>) a;
    }

    // Pool that creates a new object through the factory when the wrapped pool is empty.
    private static final class b_2<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> c;
        private final a_3<T> a;
        private final d<T> b;

        b_2(Pools.Pool<T> pool, a_3<T> factory, d<T> resetter) {
            c = pool;
            a = factory;
            b = resetter;
        }

        @Override
        public T acquire() {
            T result = c.acquire();
            // The factory is called only when the wrapped pool yields null.
            if (result == null) {
                result = a.b();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + String.valueOf(result.getClass()));
                }
            }
            if (result instanceof c) {
                ((c) result).a_().a(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // a(true) is set before the resetter runs and before the object reaches the wrapped
            // pool; acquire sets a(false) again.
            if (instance instanceof c) {
                ((c) instance).a_().a(true);
            }
            b.a(instance);
            // The wrapped pool's answer is passed back unchanged.
            return c.release(instance);
        }
    }

    public interface c {
        com.bumptech.glide.h.a.c a_();
    }

    public interface d<T> {
        void a(T object);
    }

    public interface a_3<T> {
        T b();
    }
}
