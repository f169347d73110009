/*
 * Runnable that runs SyncManager.syncPeer in pull mode for one peer on its own thread;
 * startPeerSync creates it for non-immediate requests and passes the peer's shared sentCount
 * counter, which the loop decrements.
 */
package com.raltatec.ourphotoalbum.sync.service;

import java.util.concurrent.atomic.AtomicInteger;

final class PullTask implements Runnable {
    private final SyncManager syncManager;
    private final String peerId;
    private final AtomicInteger counter;

    private PullTask(SyncManager syncManager, String peerId, AtomicInteger counter) {
        this.syncManager = syncManager;
        this.peerId = peerId;
        this.counter = counter;
    }

    public static Runnable create(SyncManager syncManager, String peerId, AtomicInteger counter) {
        return new PullTask(syncManager, peerId, counter);
    }

    @Override
    public void run() {
        syncManager.syncPeer(peerId, counter, false);
    }
}
