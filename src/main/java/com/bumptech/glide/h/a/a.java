package com.bumptech.glide.h.a;

import android.support.v4.g.k;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a {
    /**
     * No-op resetter for pools whose objects need no clearing on release.
     */
    private static final d<Object> a = new d<Object>() {
        public void a(Object object) {
        }
    };

    private static final class b<T> implements k.a<T> {
        private final a_2<T> a;
        private final k.a<T> c;
        private final d<T> b;

        b(k.a<T> pool, a_2<T> factory, d<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        /**
         * An empty pool falls back to the factory; creation is logged only when verbose logging
         * (level 2) is enabled for "FactoryPools".
         */
        public T a() {
            Object result = this.c.a();
            if (result == null) {
                result = this.a.b();
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Objects implementing c get a(false) on their c_() when acquired and a(true) when
            // released.
            if (result instanceof c) {
                ((c) result).c_().a(false);
            }
            return (T) result;
        }

        public boolean a(T instance) {
            if (instance instanceof c) {
                ((c) instance).c_().a(true);
            }
            // The resetter runs before the object goes back; the result is whatever the wrapped
            // pool's a returns.
            this.b.a(instance);
            return this.c.a(instance);
        }
    }

    public interface a_2<T> {
        T b();
    }

    public interface c {
        com.bumptech.glide.h.a.c c_();
    }

    public interface d<T> {
        void a(T t);
    }

    public static <T> k.a<List<T>> a() {
        // Default capacity of 20 lists.
        return a(20);
    }

    public static <T> k.a<List<T>> a(int size) {
        // Released lists are cleared by the resetter, so every acquired list starts empty.
        return a(new k.c(size), new a_2<List<T>>() {
            public List<T> a() {
                return new ArrayList<>();
            }

            public List<T> b() {
                return a();
            }
        }, new d<List<T>>() {
            public void a(List<T> object) {
                object.clear();
            }
        });
    }

    public static <T extends c> k.a<T> a(int size, a_2<T> factory) {
        return a(new k.b(size), factory);
    }

    public static <T extends c> k.a<T> b(int size, a_2<T> factory) {
        return a(new k.c(size), factory);
    }

    private static <T extends c> k.a<T> a(k.a<T> pool, a_2<T> factory) {
        return a(pool, factory, b());
    }

    private static <T> k.a<T> a(k.a<T> pool, a_2<T> factory, d<T> resetter) {
        return new b<>(pool, factory, resetter);
    }

    private static <T> d<T> b() {
        // The unchecked cast holds because the shared no-op ignores its argument.
        return (d<T>) a;
    }
}
