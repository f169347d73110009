/*
 * Implements the listener and store callbacks of the p2p library's WifiDirectManager, wiring its
 * events into sync, peer addresses and device discovery. A found peer gets a ConnectTask on a
 * shared scheduler plus a three-minute partial wake lock, while a lost peer or a stopped search
 * prunes 192.168.49.x entries from the shared peer address table. reset marks a timestamp as
 * pending, the next onTimeout stores it in lastTimestamp, and isExpired and isStale then match it.
 * Service data travels in TXT records split into numbered 200-character chunks.
 */
package com.raltatec.ourphotoalbum.wifid;

import android.content.Context;
import android.os.PowerManager;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.MacAddressCodec;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.NearbyShooter;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.TripShooter;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.share.DeviceCompletion;
import com.raltatec.ourphotoalbum.share.ShareManager;
import com.raltatec.ourphotoalbum.shooter.discovery.NearbyShooterRepository;
import com.raltatec.ourphotoalbum.shooter.discovery.ServiceDataParser;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.ourphotoalbum.sync.service.SyncNowService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class WifiDirectManager implements com.e.p2p.WifiDirectManager.Listener, com.e.p2p.WifiDirectManager.Store {
    /**
     * Shared by every ConnectTask. Each task can sleep about five seconds in all, so beyond five
     * concurrent found peers further tasks wait in the queue.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);

    public WifiDirectManager() {
        // With lastTimestamp at 0, isExpired and isStale match a timestamp of 0 until an onTimeout
        // after reset stores a real one.
        this.lastTimestamp = 0L;
    }

    public static WifiDirectManager getInstance() {
        return INSTANCE;
    }

    private static final WifiDirectManager INSTANCE = new WifiDirectManager();
    private long lastTimestamp;
    private boolean timestampPending;
    /**
     * Set by setActive. While true, isExpired and isStale return true for every timestamp.
     */
    private boolean active;

    @Override
    public final void onPropertyChanged(String hostName, String passwd) {
        new StringBuilder("My AP: ").append(hostName).append(", pass: ").append(passwd).append(" ; TODO: Push to server/peer");
        if (hostName == null) {
            //We can remove the inet address here.
            SyncManager.getInstance().peerAddresses.removeAddress(DeviceIds.getDeviceId(), "192.168.49.1:21210");
        }
    }

    /**
     * Individual MAC address or a service name
     */
    public static int priorityOf(String macAddr) {
        // Services are checked before peers, so a value in both lists gets 0, and anything in
        // neither gets 4.
        if (com.e.p2p.WifiDirectManager.INSTANCE.getServices().contains(macAddr)) {
            return 0;
        } else if (com.e.p2p.WifiDirectManager.INSTANCE.getPeers().contains(macAddr)) {
            return 3;
        } else {
            return 4;
        }

    }

    /**
     * Starts the sync service for the trip and restarts the discovery.
     */
    public final void startSync(TripBO trip, String username, String name) {
        Collection<String> collection = DeviceDiscovery.getOrderedShooters(trip);
        AppConfig.app.startService(SyncNowService.createIntent(trip.getName(), username, name));
        try {
            ShareManager tracker = ComponentProvider.getTracker();
            // Until ShareManager.expiryTime passes, the thrown exception is caught below
            // and the syncing devices stay in the list.
            if (System.currentTimeMillis() <= ShareManager.expiryTime) {
                throw new ShareManager.ShareException("Initialization of Shooter status going on, wait till "
                        + ShareManager.expiryTime);
            }
            collection.removeAll(tracker.connected);
        } catch (ShareManager.ShareException e) {
            //Ignore it.
        }
        reset();
    }

    public final void setActive(boolean active) {
        this.active = active;
        com.e.p2p.WifiDirectManager.INSTANCE.setDiscoveryMode(active ? com.e.p2p.WifiDirectManager.DiscoveryMode.ACTIVE : com.e.p2p.WifiDirectManager.DiscoveryMode.DEFAULT);
    }

    /**
     * The devices to find are rebuilt before the p2p manager is shut down. timestampPending makes
     * the next onTimeout record its timestamp.
     */
    public final void reset() {
        DeviceDiscovery.refreshDevices();
        this.timestampPending = true;
        com.e.p2p.WifiDirectManager.INSTANCE.shutdown();
    }

    @Override
    public final void onPeerFound(String macAddress) {
        // The task runs on the scheduler, so this callback does not wait for its polling. Each
        // call takes a new wake lock that releases itself after 180000 ms, three minutes.
        scheduler.submit(ConnectTask.create(macAddress));
        PowerManager pm = (PowerManager) AppConfig.app.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WIFID_CONNECTED");
        wl.acquire(180000);
    }

    @Override
    public final void onPeerLost(String macAddress) {
        // Drop the Wi-Fi Direct addresses learned through this peer.
        for (String address : SyncManager.getInstance().peerAddresses.getAddresses(macAddress)) {
            // Only Wi-Fi Direct subnet addresses listed for the lost peer are removed.
            if (address.startsWith("192.168.49.")) {
                SyncManager.getInstance().peerAddresses.removeAddress(macAddress, address);
            }
        }
    }

    @Override
    public final void onTimeout(long timestamp) {
        // Update the last timestamp here.
        if (this.timestampPending) {
            // Only the first timeout after reset is recorded; later ones leave lastTimestamp
            // unchanged until reset is called again.
            this.lastTimestamp = timestamp;
            this.timestampPending = false;
        }
        DeviceDiscovery.refreshDevices();
        String list = MacAddressCodec.encode(DeviceDiscovery.getMacsWithData());
        // An empty encoded list clears the wanted value instead of setting an empty string.
        if (!list.isEmpty()) {
            SyncManager.getInstance().peerAddresses.setWanted(list);
        } else {
            SyncManager.getInstance().peerAddresses.clearWanted();
        }
    }

    /**
     * Joins the chunked TXT record values and parses the service data of the
     * device.
     */
    @Override
    public Set<String> onServiceFound(String deviceName, Map<String, String> txtRecord) {
        String synctododata = "";
        int i = 0;
        // Chunks are read as photor_0_d, photor_1_d and so on until the first missing key, so a
        // gap ends the join. Example: keys 0, 1 and 3 join only chunks 0 and 1.
        while (true) {
            String data = txtRecord.get("photor_" + (i++) + "_d");
            if (data == null) {
                break;
            }
            synctododata += data;
        }

        // Undoes the escaping done in getTxtRecords, turning each backslash-hyphen back into "=".
        String sync = synctododata.replace("\\-", "=");
        return ServiceDataParser.parseServiceData(sync, deviceName);
    }

    @Override
    public Map<String, String> getTxtRecords() {
        Map<String, String> datamap = new HashMap<String, String>();
        String sync = ServiceDataParser.buildServiceString().replace("=", "\\-");
        // Runs length/200 + 1 times. Example: 450 characters give chunks of 200, 200 and 50, while
        // 400 characters give a third, empty chunk that onServiceFound appends as nothing.
        for (int i = 0; i <= sync.length() / 200; ++i) {
            String data = sync.substring(i * 200, Math.min(sync.length(), (i + 1) * 200));
            datamap.put("photor_" + i + "_d", data);
        }
        return datamap;
    }

    /**
     * Expired at the timestamp of the last reset, while active, when due by
     * the sync rate, or when sync is allowed.
     */
    @Override
    public final boolean isExpired(long ts) {
        // Same as isStale plus isSyncAllowed, which is true whenever there is no connected
        // network, so while offline every timestamp counts as expired.
        return (this.lastTimestamp == ts) || this.active || SyncRateController.getInstance().isDue(ts) || DeviceDiscovery.isSyncAllowed();
    }

    /**
     * Stale at the timestamp of the last reset, while active, or when due by
     * the sync rate.
     */
    @Override
    public final boolean isStale(long ts) {
        return (this.lastTimestamp == ts) || this.active || SyncRateController.getInstance().isDue(ts);
    }

    @Override
    public boolean isBlocked(String peerAddress) {
        boolean ret = false;
        // Returns true exactly when a nearby shooter is found for the address and it has a public
        // key; otherwise it returns false.
        NearbyShooter shooter = NearbyShooterRepository.getInstance().findOrFetch(peerAddress);
        if (shooter != null && shooter.publicKey != null) {
            ret = true;
        }
        return ret;
    }

    @Override
    public final void onSearchStopped() {
        // Keep only the group owner address among this device's Wi-Fi Direct
        // addresses.
        for (String address : SyncManager.getInstance().peerAddresses.getAddresses(DeviceIds.getDeviceId())) {
            if (address.startsWith("192.168.49.") && !address.startsWith("192.168.49.1:")) {
                SyncManager.getInstance().peerAddresses.removeAddress(DeviceIds.getDeviceId(), address);
            }
        }
    }

    @Override
    public final boolean hasService(String deviceToPass) {
        // Check if I am still connected to that device.
        boolean connected = false;
        DeviceCompletion dc = ComponentProvider.getTracker().getCompletion(deviceToPass);
        // A missing completion record counts as not connected.
        connected = (dc != null && dc.connected);

        Shooter shooter = (new ServiceLocator()).getImageRepository().findByMac(deviceToPass);
        // Check whether any trip of the shooter still wants data from it.
        if (shooter != null && shooter.getTripShooters() != null) {
            // For each trip of the shooter, the needed count for this device is looked up first,
            // and the send count only when that is missing or zero. The first trip with a positive
            // count returns true. Example: need 0 and send 3 give true.
            for (TripShooter ts : shooter.getTripShooters()) {
                boolean need = false;
                Integer inWannts = null;
                for (Map.Entry<String, Integer> wants : SyncManager.getInstance().fileSync.countNeededByShooter(ts.getTrip().getGeneratedId()).entrySet()) {
                    if (wants.getKey().equals(deviceToPass)) {
                        inWannts = wants.getValue();
                        break;
                    }
                }
                if (inWannts == null || inWannts == 0) {
                    for (Map.Entry<String, Integer> wants : SyncManager.getInstance().fileSync.countSendToShooter(ts.getTrip().getGeneratedId()).entrySet()) {
                        if (wants.getKey().equals(deviceToPass)) {
                            inWannts = wants.getValue();
                            break;
                        }
                    }
                }
                // Now we know inWannts, whether need not or need is a positive
                // number.
                need = inWannts != null && (inWannts > 0);
                if (need) {
                    new StringBuilder("Need: ").append(inWannts).append(" from ").append(shooter.getMacAddr());
                    return true;
                }
            }
        }

        // No trip needs data, so the answer falls back to the tracker's connection state.
        return connected;
    }

    @Override
    public Set<String> getServiceNames() {
        // Returns the current devicesToFind reference through DevicesSupplier, as last installed
        // by refreshDevices or extended by addForcedDevice.
        return DeviceDiscovery.getProvider().get();
    }
}
