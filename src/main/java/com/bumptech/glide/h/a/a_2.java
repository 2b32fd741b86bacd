package com.bumptech.glide.h.a;

import android.support.v4.f.k;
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

    public static <T extends c> k.a_2<T> a(int size, a_3<T> factory) {
        return a(new k.b_2(size), factory);
    }

    public static <T extends c> k.a_2<T> b(int size, a_3<T> factory) {
        return a(new k.c(size), factory);
    }

    public static <T> k.a_2<List<T>> a() {
        // Lists pooled this way are capped at 20 by default.
        return a(20);
    }

    // Pool of lists that are cleared when they are released.
    public static <T> k.a_2<List<T>> a(int maximumSize) {
        return a(new k.c(maximumSize), new a_3<List<T>>() {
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

    private static <T extends c> k.a_2<T> a(k.a_2<T> pool, a_3<T> factory) {
        return a(pool, factory, b());
    }

    private static <T> k.a_2<T> a(k.a_2<T> pool, a_3<T> factory, d<T> resetter) {
        return new b_2<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> d<T> b() {
        // The unchecked cast holds because this resetter never touches its argument.
        return (d<T>) a;
    }

    // Pool that creates a new object through the factory when the wrapped pool is empty.
    private static final class b_2<T> implements k.a_2<T> {
        private final k.a_2<T> c;
        private final a_3<T> a;
        private final d<T> b;

        b_2(k.a_2<T> pool, a_3<T> factory, d<T> resetter) {
            c = pool;
            a = factory;
            b = resetter;
        }

        @Override
        public T a() {
            T result = c.a();
            // The factory is called only when the wrapped pool yields null.
            if (result == null) {
                result = a.b();
                // Level 2 is Log.VERBOSE.
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + String.valueOf(result.getClass()));
                }
            }
            if (result instanceof c) {
                ((c) result).a_().a(false);
            }
            return result;
        }

        @Override
        public boolean a(T instance) {
            // a(true) is set before the resetter runs and before the object reaches the wrapped
            // pool; acquire sets a(false) again.
            if (instance instanceof c) {
                ((c) instance).a_().a(true);
            }
            b.a(instance);
            // The wrapped pool's answer is passed back unchanged.
            return c.a(instance);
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
