/*
 * Wraps an Android support Pools.Pool so that acquire falls back to a factory when the pool is
 * empty, release first runs a resetter, and pooled objects exposing a StateVerifier through c are
 * flagged recycled or not on each hand-off. List pools clear each list on release; pools of c
 * objects use a shared no-op resetter.
 */
package com.bumptech.glide.util.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a {
    /**
     * Shared no-op resetter; a single instance serves every element type through the unchecked
     * cast in b().
     */
    private static final d<Object> a = new d<Object>() {
        public void a(Object object) {
        }
    };

    private static final class b<T> implements Pools.Pool<T> {
        private final a_2<T> a;
        private final Pools.Pool<T> c;
        private final d<T> b;

        b(Pools.Pool<T> pool, a_2<T> factory, d<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        /**
         * An empty pool falls back to the factory; creation is logged only when verbose logging
         * is enabled for "FactoryPools".
         */
        public T acquire() {
            Object result = this.c.acquire();
            if (result == null) {
                result = this.a.b();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Objects implementing c get setRecycled(false) on their c_() when acquired and setRecycled(true) when
            // released.
            if (result instanceof c) {
                ((c) result).c_().setRecycled(false);
            }
            return (T) result;
        }

        public boolean release(T instance) {
            if (instance instanceof c) {
                ((c) instance).c_().setRecycled(true);
            }
            // The resetter runs before the object goes back; the result is whatever the wrapped
            // pool's release returns.
            this.b.a(instance);
            return this.c.release(instance);
        }
    }

    public interface a_2<T> {
        T b();
    }

    public interface c {
        com.bumptech.glide.util.pool.StateVerifier c_();
    }

    public interface d<T> {
        void a(T t);
    }

    /**
     * List pool holding up to 20 spare lists.
     */
    public static <T> Pools.Pool<List<T>> a() {
        return a(20);
    }

    /**
     * Synchronized, so lists may be acquired and released from several threads; clearing on
     * release means an acquired list always starts empty.
     */
    public static <T> Pools.Pool<List<T>> a(int size) {
        return a(new Pools.SynchronizedPool(size), new a_2<List<T>>() {
            public List<T> a() {
                return new ArrayList<>();
            }

            // The pool wrapper calls b(), which just forwards to a() to make a fresh ArrayList.
            public List<T> b() {
                return a();
            }
        }, new d<List<T>>() {
            public void a(List<T> object) {
                object.clear();
            }
        });
    }

    /**
     * Backed by SimplePool, which does no locking, so it suits single-thread use; b below is the
     * synchronized variant.
     */
    public static <T extends c> Pools.Pool<T> a(int size, a_2<T> factory) {
        return a(new Pools.SimplePool(size), factory);
    }

    public static <T extends c> Pools.Pool<T> b(int size, a_2<T> factory) {
        return a(new Pools.SynchronizedPool(size), factory);
    }

    private static <T extends c> Pools.Pool<T> a(Pools.Pool<T> pool, a_2<T> factory) {
        return a(pool, factory, b());
    }

    private static <T> Pools.Pool<T> a(Pools.Pool<T> pool, a_2<T> factory, d<T> resetter) {
        return new b<>(pool, factory, resetter);
    }

    private static <T> d<T> b() {
        // The unchecked cast is harmless because the resetter ignores its argument.
        return (d<T>) a;
    }
}
