/*
 * Builds object pools that fall back to a factory when empty. Each public creator wraps an
 * android.support Pools.Pool in a FactoryPool together with a Factory and a Resetter. acquire
 * takes an object from the wrapped pool or creates one, and release resets the object before
 * handing it back. For Poolable objects the pool also sets the in-pool flag on their
 * StateVerifier: false on acquire, true on release. List pools clear each list on release, while
 * the Poolable pools use a resetter that does nothing.
 */
package com.c.a.i.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    /**
     * Shared by every Poolable pool; the unchecked cast in createPoolWithDefaultResetter is
     * harmless because reset ignores its argument.
     */
    private static final Resetter<Object> noOpResetter = new Resetter<Object>() {

        @Override
        public final void reset(Object object) {}
    };

    /**
     * Lists are cleared when handed back, so a list obtained here is always empty. At most 20 are
     * kept, per the size given to Pools.SynchronizedPool.
     */
    public static <T> Pools.Pool<List<T>> createListPool() {
        return newFactoryPool(new Pools.SynchronizedPool(20), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> list) {
                list.clear();
            }
        });
    }

    /**
     * size caps how many released objects are kept, and SynchronizedPool lets acquire and release
     * be called from several threads.
     */
    public static <T extends Poolable> Pools.Pool<T> createPool(int size, Factory<T> factory) {
        return createPoolWithDefaultResetter(new Pools.SynchronizedPool(size), factory);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Poolable> Pools.Pool<T> createPoolWithDefaultResetter(Pools.Pool<T> pool,
            Factory<T> factory) {
        // The double cast goes through Resetter<?> because Resetter<Object> cannot be cast to
        // Resetter<T> directly.
        return newFactoryPool(pool, factory, (Resetter<T>) (Resetter<?>) noOpResetter);
    }

    private static <T> Pools.Pool<T> newFactoryPool(Pools.Pool<T> pool, Factory<T> factory,
            Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    public static <T extends Poolable> Pools.Pool<T> createDefaultPool(Factory<T> factory) {
        // Unlike createPool, SimplePool is not synchronized, so callers on several threads need
        // their own locking; up to 150 released objects are kept.
        return createPoolWithDefaultResetter(new Pools.SimplePool(150), factory);
    }

    public interface Poolable {
        StateVerifier getStateVerifier();
    }

    public interface Resetter<T> {
        void reset(T instance);
    }

    /**
     * Wraps another Pools.Pool and creates an object with the factory whenever the wrapped one has none
     * to give.
     */
    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public final T acquire() {
            // The wrapped pool returns null once it holds nothing, and that is what sends control
            // to the factory.
            T object = pool.acquire();

            if (object == null) {
                object = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    new StringBuilder("Created new ").append(object.getClass());
                }
            }

            // The object is marked as in use whether it came from the pool or the factory.
            if (object instanceof Poolable) {
                ((Poolable) object).getStateVerifier().setInPool(false);
            }

            return object;
        }

        @Override
        public final boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setInPool(true);
            }
            // Reset runs after the flag is set and before the object goes back, so any object
            // sitting in the pool is already reset. If the wrapped pool is full, release returns
            // false and the object is dropped.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public interface Factory<T> {
        T create();
    }
}
