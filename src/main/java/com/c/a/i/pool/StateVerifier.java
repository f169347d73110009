/*
 * Tracks a pooled object's in-pool flag. The flag is volatile, so a write on one thread is seen by
 * others.
 */
package com.c.a.i.pool;

/**
 * Keeps whether a {@link FactoryPools.Poolable} object currently sits in its pool. FactoryPools
 * sets it on every hand-out and hand-back.
 */
public final class StateVerifier {
    private volatile boolean inPool;

    public void setInPool(boolean inPool) {
        this.inPool = inPool;
    }
}
