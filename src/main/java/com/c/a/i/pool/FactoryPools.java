package com.c.a.i.pool;

import android.support.v4.j.k;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    private static final Resetter<Object> noOpResetter = new Resetter<Object>() {

        @Override
        public final void reset(Object object) {}
    };

    /**
     * Lists are cleared when handed back, so a list obtained here is always empty. At most 20 are
     * kept, per the size given to k.c_2.
     */
    public static <T> k.a_2<List<T>> createListPool() {
        return newFactoryPool(new k.c_2(20), new Factory<List<T>>() {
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

    public static <T extends Poolable> k.a_2<T> createPool(int size, Factory<T> factory) {
        return createPoolWithDefaultResetter(new k.c_2(size), factory);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Poolable> k.a_2<T> createPoolWithDefaultResetter(k.a_2<T> pool,
            Factory<T> factory) {
        // The unchecked cast holds because this resetter never touches its argument, whatever T
        // is.
        return newFactoryPool(pool, factory, (Resetter<T>) noOpResetter);
    }

    private static <T> k.a_2<T> newFactoryPool(k.a_2<T> pool, Factory<T> factory,
            Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    public static <T extends Poolable> k.a_2<T> createDefaultPool(Factory<T> factory) {
        return createPoolWithDefaultResetter(new k.b_2(150), factory);
    }

    public interface Poolable {
        StateVerifier getStateVerifier();
    }

    public interface Resetter<T> {
        void reset(T instance);
    }

    /**
     * Wraps another k.a_2 and creates an object with the factory whenever the wrapped one has none
     * to give.
     */
    private static final class FactoryPool<T> implements k.a_2<T> {
        private final k.a_2<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(k.a_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public final T a() {
            Object object = pool.a();

            if (object == null) {
                object = factory.create();
                if (Log.isLoggable("FactoryPools", 2)) {
                    new StringBuilder("Created new ").append(object.getClass());
                }
            }

            // Marked as out of the pool on every hand-out, whether it was reused or newly created.
            if (object instanceof Poolable) {
                ((Poolable) object).getStateVerifier().setInPool(false);
            }

            return (T) object;
        }

        @Override
        public final boolean a(T instance) {
            // The flag is set and the state reset before the object is offered to the wrapped
            // pool. Whatever that call returns is passed straight back.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setInPool(true);
            }
            resetter.reset(instance);
            return pool.a(instance);
        }
    }

    public interface Factory<T> {
        T create();
    }
}
