/*
 * Builds pools whose acquire falls back to a Factory when the wrapped support-library pool is
 * empty, and whose release runs a Resetter before handing the object back. Poolable objects also
 * get their StateVerifier flag set on release and cleared on acquire. simple and threadSafe differ
 * only in the wrapped pool. threadSafeList pools ArrayLists behind a synchronized pool with a
 * resetter that clears them.
 */
package com.bumptech.glide.h.a;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a pool so an empty pool is filled from a factory, with hooks run on acquire and release.
 */
public final class FactoryPools {
    // Resetter that leaves released objects unchanged.
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    /**
     * Backed by SimplePool, which is not synchronized, so callers must keep it on one thread; size
     * caps how many released objects are kept, not how many can be created.
     */
    public static <T extends Poolable> Pools.Pool<T> simple(int size, Factory<T> factory) {
        return build(new Pools.SimplePool<>(size), factory);
    }

    /**
     * Only the wrapped pool's acquire and release are synchronized; the factory and the resetter
     * run outside that lock.
     */
    public static <T extends Poolable> Pools.Pool<T> threadSafe(int size, Factory<T> factory) {
        return build(new Pools.SynchronizedPool<>(size), factory);
    }

    public static <T> Pools.Pool<List<T>> threadSafeList() {
        // Lists pooled this way are capped at 20 by default.
        return threadSafeList(20);
    }

    // Pool of lists that are cleared when they are released.
    public static <T> Pools.Pool<List<T>> threadSafeList(int maximumSize) {
        return build(new Pools.SynchronizedPool<>(maximumSize), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> list) {
                // Cleared on release, so a reused list is always handed out empty.
                list.clear();
            }
        });
    }

    /**
     * Poolable objects get the no-op resetter, so release changes only their verifier flag.
     */
    private static <T extends Poolable> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory) {
        return build(pool, factory, emptyResetter());
    }

    private static <T> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> emptyResetter() {
        // The unchecked cast holds because this resetter never touches its argument.
        return (Resetter<T>) EMPTY_RESETTER;
    }

    // Pool that creates a new object through the factory when the wrapped pool is empty.
    private static final class FactoryPool<T> implements Pools.Pool<T> {
        /**
         * FactoryPool adds no limit of its own, so a full wrapped pool decides what release
         * returns.
         */
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // The factory is called only when the wrapped pool yields null.
            if (result == null) {
                result = factory.create();
                // Checked first so the class-name string is built only when verbose logging is
                // enabled for this tag.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Non-Poolable objects, such as the lists from threadSafeList, pass through without
            // any flag change.
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // setRecycled(true) is set before the resetter runs and before the object reaches the
            // wrapped pool; acquire sets setRecycled(false) again.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true);
            }
            // Runs even if the wrapped pool then refuses the object: a SimplePool of size 2 that
            // already holds 2 objects makes a third release reset the object and return false.
            resetter.reset(instance);
            // The wrapped pool's answer is passed back unchanged.
            return pool.release(instance);
        }
    }

    public interface Poolable {
        StateVerifier getVerifier();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    /**
     * Called only when the wrapped pool is empty; a null result would throw in the verbose log
     * line.
     */
    public interface Factory<T> {
        T create();
    }
}
