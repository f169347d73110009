/*
 * Runnable that asks SyncManager.startPeerSync for an immediate pull from one peer and then counts
 * down a latch shared with syncPeers, which waits until every peer thread has counted down.
 */
package com.raltatec.ourphotoalbum.sync.service;

import java.util.concurrent.CountDownLatch;

final class LatchedPeerSyncTask implements Runnable {
    private final SyncManager syncManager;
    private final String peerId;
    private final CountDownLatch latch;

    private LatchedPeerSyncTask(SyncManager syncManager, String peerId, CountDownLatch latch) {
        this.syncManager = syncManager;
        this.peerId = peerId;
        this.latch = latch;
    }

    public static Runnable create(SyncManager syncManager, String peerId, CountDownLatch countDownLatch) {
        return new LatchedPeerSyncTask(syncManager, peerId, countDownLatch);
    }

    @Override
    public void run() {
        // With immediate set to true, any sync loop that startPeerSync starts runs on this thread,
        // so the countdown happens only after that loop returns.
        syncManager.startPeerSync(peerId, true);
        latch.countDown();
    }
}
