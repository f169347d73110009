/*
 * Starts a peer sync for one device address, then polls the shared peer address table until that
 * device has an address or five polls pass. WifiDirectManager submits one of these for each found
 * peer.
 */
package com.raltatec.ourphotoalbum.wifid;

import com.raltatec.ourphotoalbum.sync.service.SyncManager;

final class ConnectTask implements Runnable {
    private final String deviceAddress;

    private ConnectTask(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public static Runnable create(String macAddress) {
        return new ConnectTask(macAddress);
    }

    @Override
    public final void run() {
        SyncManager.getInstance().startPeerSync(this.deviceAddress, true);
        int retry = 5;
        boolean waitMore = true;
        while ((retry--) > 0 && waitMore) {
            // Wait a little so that the device can get the peers and it gets
            // applied here.
            SyncManager.getInstance().peerAddresses.refreshAll();
            try {
                // Sleeps 0, 500, 1000, 1500 and 2000 ms on successive polls, at most five seconds
                // in all. An interrupt only prints its trace, and polling goes on.
                Thread.sleep((4 - retry) * 100 * 5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            waitMore = SyncManager.getInstance().peerAddresses.getAddress(this.deviceAddress) == null;
        }

    }

}
