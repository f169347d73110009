/*
 * Runnable that runs SyncManager.syncPeer in push mode for one peer, handing it the shared counter
 * that the loop decrements to decide whether to run again.
 */
package com.raltatec.ourphotoalbum.sync.service;

import java.util.concurrent.atomic.AtomicInteger;

final class PushTask implements Runnable {
    private final SyncManager syncManager;
    private final String peerId;
    private final AtomicInteger counter;

    private PushTask(SyncManager syncManager, String peerId, AtomicInteger counter) {
        this.syncManager = syncManager;
        this.peerId = peerId;
        this.counter = counter;
    }

    public static Runnable create(SyncManager syncManager, String peerId, AtomicInteger counter) {
        return new PushTask(syncManager, peerId, counter);
    }

    @Override
    public void run() {
        syncManager.syncPeer(peerId, counter, true);
    }
}
