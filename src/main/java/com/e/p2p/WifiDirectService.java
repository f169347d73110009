/*
 * Runs periodic Wi-Fi Direct service discovery and advertising on Android, then decides from each
 * discovered peer's TXT record whether to join that peer's access point or host its own group. A
 * dedicated cycle thread (run) advertises the store's TXT records, requests DNS-SD discovery,
 * schedules a cleanup timer and, in the default mode, tries connections mid-cycle. Broadcast
 * intents and TXT callbacks update the shared PeerState and hand slow work to the executor, which
 * calls refreshConnection and connectPeers. initialize must be called first: it creates the
 * managers, the channel on a looper thread, and the cycle thread, and other entry points check the
 * resulting state.
 */
package com.e.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings({"ResultOfMethodCallIgnored", "WeakerAccess"})
public final class WifiDirectService extends BroadcastReceiver implements WifiDirectManager, Runnable {
    // Grace period for a freshly created group: cleanupGroup keeps the AP while it is younger than
    // 3 minutes, which is 180000 ms.
    private static final long apGraceMillis = TimeUnit.MINUTES.toMillis(3);

    // Mutable session state shared by the cycle thread, the executor tasks and the broadcast
    // receiver; peers are keyed by the name resolvePeer assigns, normally the P2P device address.
    final class PeerState {
        boolean discovering = false;
        boolean broadcasting = false;

        /**
         * If we are connected to another peer's AP as a client
         */
        boolean isClient = false;

        /**
         * If we are running our own AP as group owner
         */
        boolean isGroupOwner = false;

        /**
         * Known peers by the name we know them by
         */
        final Map<String, ServiceInfo> peersByAddress = Collections.synchronizedMap(new HashMap<>());

        /**
         * Names of peers we are linked with, either clients of our group or the owner of the AP we
         * joined.
         */
        Set<String> connectedAddresses = Collections.synchronizedSet(new HashSet<>());
        /**
         * Names of peers seen in recent peer lists; entries older than mode.period are pruned in
         * updatePeers.
         */
        final Set<String> discoveredAddresses = Collections.synchronizedSet(new HashSet<>());
        /**
         * Time our group was formed, or 0 when we are not group owner; cleanupGroup measures the
         * grace period from it.
         */
        long connectedSince = 0;
        /**
         * Time of the last join or group creation attempt; connectPeers waits 30000 ms between
         * attempts.
         */
        long lastConnectAttempt = 0;
        /**
         * In-memory cache of the persisted name mapping, keyed by BSSID, hostname or status value;
         * a failed lookup is cached as null.
         */
        Map<String, String> savedNames = new HashMap<>();
        /**
         * Our own advertised record: name and status are set once from the device-changed
         * broadcast, and the AP credentials are set while we own a group.
         */
        ServiceInfo selfPeer = new ServiceInfo();
        /**
         * Wi-Fi configuration id of the joined AP, needed by removeGroup to disable and remove
         * that network.
         */
        Integer networkId;
        /**
         * Connection details from when we joined an AP, kept so the peer can still be resolved
         * after the link drops.
         */
        WifiInfo connectionInfo = null;

        /**
         * Map.put returns the previous value, so preferences are only written when the mapping is
         * new or changed; the first write always happens because usable.equals(null) is false.
         */
        private void persistMapping(String hostname, String usable) {
            if (!usable.equals(savedNames.put(hostname, usable))) {
                prefs.edit().putString("com.persquarebyte.wifip2p.wifimap." + hostname, usable).apply();
            }
        }

        /**
         * Create a {@link ServiceInfo} object based on the {@link WifiInfo} with
         * a mapping between BSSID and device names, if available.
         *
         * @param wifi the {@link WifiInfo} with connection details
         * @return the peer or null if no mapping is found
         */
        final ServiceInfo peerFromConnection(WifiInfo wifi) {
            // Builds a synthetic device with no primary device type, so resolvePeer treats it as
            // connection-derived and looks the BSSID up in the saved mapping.
            WifiP2pDevice device = new WifiP2pDevice();
            device.deviceAddress = wifi.getBSSID();
            // A limit of 3 keeps any later hyphens inside the third part, so a multi-word device
            // name after the second hyphen stays whole.
            String[] groupParts = wifi.getSSID().split("-", 3);
            if (groupParts.length >= 3) {
                device.deviceName = groupParts[2];
            }
            return resolvePeer(device, null);
        }

        /**
         * Get the peer for a {@link WifiP2pDevice}.
         * <p>
         * Devices without a known entry and without a primary device type are looked up
         * through the persisted address mapping.
         *
         * @param device    the device to translate
         * @param txtRecord the TXT record, if any
         * @return the peer corresponding to this device, or null if no mapping is known
         */
        final ServiceInfo resolvePeer(WifiP2pDevice device, Map<String, String> txtRecord) {
            // A device counts as connection-derived when it is not already a known peer key and
            // carries no primary device type, as with the devices built by peerFromConnection.
            boolean isFromConnection =
                    !peersByAddress.containsKey(device.deviceAddress) && device.primaryDeviceType == null;

            // Connection-derived devices take their name from the cache, then from preferences,
            // and may end up null; discovered devices are simply named by their device address.
            String name = isFromConnection &&
                    savedNames.containsKey(device.deviceAddress)
                    ? savedNames.get(device.deviceAddress)
                    : isFromConnection
                    ? prefs.getString("com.persquarebyte.wifip2p.wifimap." + device.deviceAddress, null)
                    : device.deviceAddress;

            // The cache keeps the result even when it is null, so a later call for the same BSSID
            // returns null from the cache without reading preferences again.
            if (isFromConnection) {
                savedNames.put(device.deviceAddress, name);
            }

            // getOrCreatePeer creates the entry on first sight, so any resolved name always yields
            // a ServiceInfo.
            ServiceInfo serviceInfo = name != null ? getOrCreatePeer(name) : null;

            if (serviceInfo != null) {
                // Connection-derived devices only set address when none is known, so a name
                // learned from discovery is not replaced by one parsed from an SSID.
                if (!isFromConnection || serviceInfo.address == null) {
                    serviceInfo.address = device.deviceName;
                }

                // The TXT keys are copied into the peer record: _is and _ip become the credentials
                // that connectPeers uses to join, _ic marks online only when exactly "1", _ib the
                // hostname and _iw the status.
                if (txtRecord != null) {
                    serviceInfo.serviceType = txtRecord.get("_is");
                    serviceInfo.instanceName = txtRecord.get("_ip");
                    serviceInfo.isOnline = "1".equals(txtRecord.get("_ic"));
                    serviceInfo.hostName = txtRecord.get("_ib");
                    serviceInfo.status = txtRecord.get("_iw");

                    // Recording status and hostname against the peer name lets a later
                    // connection-derived lookup resolve to this peer when it is keyed by those
                    // values.
                    if (serviceInfo.status != null) {
                        persistMapping(serviceInfo.status, serviceInfo.name);
                    }

                    if (serviceInfo.hostName != null) {
                        persistMapping(serviceInfo.hostName, serviceInfo.name);
                    } else if (serviceInfo.serviceType != null) {
                        // Without a separate hostname the peer name maps to itself
                        persistMapping(serviceInfo.name, serviceInfo.name);
                    }

                    serviceInfo.txtRecord = txtRecord;
                }

                // Refreshed on every resolution, so isRecentPeer and the pruning in updatePeers
                // treat this peer as current.
                serviceInfo.lastSeen = System.currentTimeMillis();
            }

            return serviceInfo;
        }

        /** Get or create the service info corresponding to a primary device name */
        public final ServiceInfo getOrCreatePeer(String address) {
            // Never returns null: an unknown name gets a new empty entry, which is stored under
            // that name.
            ServiceInfo serviceInfo = peersByAddress.get(address);
            if (serviceInfo == null) {
                serviceInfo = new ServiceInfo();
                serviceInfo.name = address;
                peersByAddress.put(serviceInfo.name, serviceInfo);
            }
            return serviceInfo;
        }

        /**
         * Updates state of nearby advertising peers and removes expired peers
         *
         * @param devices the devices that were discovered
         */
        final synchronized void updatePeers(WifiP2pDeviceList devices) {
            // Holding the synchronized set's own lock is required while iterating it, and it also
            // keeps the additions and the pruning atomic with respect to other users of the set.
            synchronized (discoveredAddresses) {
                for (WifiP2pDevice device : devices.getDeviceList()) {
                    ServiceInfo serviceInfo = resolvePeer(device, null);
                    if (serviceInfo != null) {
                        discoveredAddresses.add(serviceInfo.name);
                    }
                }

                // Remove old peers
                for (Iterator<String> it = discoveredAddresses.iterator(); it.hasNext();) {
                    String next = it.next();

                    // Pruning uses mode.period as the freshness window, so a peer missing from
                    // lists for longer than one period drops out of discoveredAddresses.
                    if (!isRecentPeer(next, mode.period)) {
                        it.remove();
                    }
                }
            }
        }

        /** Update the state of connected clients */
        public final void updateGroupClients(WifiP2pGroup group) {
            // Rebuilt from scratch on every group update; clients that cannot be resolved to a
            // name are left out.
            this.connectedAddresses.clear();
            for (WifiP2pDevice dev : group.getClientList()) {
                ServiceInfo info = resolvePeer(dev, null);
                if (info != null) {
                    connectedAddresses.add(info.name);
                }
            }
        }

        /** Set the state of broadcasting; when stopped, the broadcast record is cleared */
        public final void setBroadcasting(boolean setting) {
            this.broadcasting = setting;
            if (!setting) {
                selfPeer.txtRecord = null;
            }
        }

        /**
         * If we are either acting as a client or as a group owner
         *
         * @return if the Wi-Fi network for the session is established
         */
        final boolean isLinked() {
            return this.isClient || this.isGroupOwner;
        }

        /**
         * Check if a peer has been seen within the given timespan
         *
         * @param address the name we currently know the peer by
         * @return if we can still use this peer
         */
        public final boolean isRecentPeer(String address, long timespan) {
            // Looks the name up through getOrCreatePeer, which adds an empty entry for a name not
            // seen before; the null check never fails because that method always returns an entry.
            ServiceInfo serviceInfo = getOrCreatePeer(address);
            return serviceInfo != null && System.currentTimeMillis() - serviceInfo.lastSeen <= timespan;
        }

        /**
         * Log the current state of services and peers to help in debugging
         */
        public final void logState() {
            new StringBuilder("State: Is Client: ").append(this.isClient)
                    .append(", Is AP: ").append(this.isGroupOwner)
                    .append(", Broadcasting: ").append(this.broadcasting)
                    .append(", Discovering: ").append(this.discovering)
                    .append(", Looking for: ").append(peerStore.getServiceNames())
                    .append(", Connected: ").append(this.connectedAddresses)
                    .append(", Peers: ").append(this.discoveredAddresses);
        }
    }

    // Receives found and lost peers, property changes, timeouts and found services; it must be set
    // by initialize before any callback fires.
    Listener connectionListener;
    private WifiManager wifiManager;
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel channel;
    PeerState state = new PeerState();
    // Guards the cycle loop in run; initialize sets it to true.
    private AtomicBoolean running = new AtomicBoolean();
    private DiscoveryMode mode = DiscoveryMode.DEFAULT;
    private Store peerStore;
    private Timer timer;
    private Thread runThread;
    private Thread receiverThread;
    private Looper looper;
    private SharedPreferences prefs;
    private boolean initialized = false;
    // True while the cycle thread is at or between its waits for the next period; shutdown only
    // interrupts the thread while it is set.
    private AtomicBoolean sleeping = new AtomicBoolean(false);
    // Number of connectPeers requests not yet handled; the caller that raises it from 0 to 1 runs
    // the connection loop.
    private AtomicInteger pendingRequests = new AtomicInteger();
    // Earliest time connectPeers may act, aligned by run to a multiple of duration / 3.
    private long nextCycleTime = 0;
    // Runs refreshConnection, connectPeers and peer updates off the broadcast and callback
    // threads.
    final ScheduledExecutorService executor = Executors.newScheduledThreadPool(10);
    // Time of the last Wi-Fi reset or of seeing a blocked peer; resetWifiIfStuck compares it with
    // lastServiceFound.
    private long lastActivity = System.currentTimeMillis();
    // Updated on every TXT record and after a reset; a gap of more than 15 minutes to lastActivity
    // triggers resetWifiIfStuck.
    long lastServiceFound = System.currentTimeMillis();

    /**
     * Find the existing SSID network, if it exists
     *
     * @param ssid the SSID to try to find
     * @param psk  the passphrase to match
     * @return -1 if no match was found or a valid net id
     */
    private int findNetworkId(String ssid, String psk) {
        // Scans the saved configurations for one matching both SSID and passphrase, so an AP whose
        // passphrase changed is not reused; the first match wins.
        int foundSSID = -1;
        for (WifiConfiguration config : this.wifiManager.getConfiguredNetworks()) {
            // WifiConfiguration stores SSID and preSharedKey wrapped in double quotes, so both
            // sides are compared in quoted form.
            if (config.SSID != null && config.preSharedKey != null && config.networkId >= 0 &&
                    config.SSID.equals('"' + ssid + '"') &&
                    config.preSharedKey.equals('"' + psk + '"')) {
                foundSSID = config.networkId;
                new StringBuilder("Existing SSID found with id: ").append(foundSSID);
                break;
            }
        }

        return foundSSID;
    }

    /** Orders peer names alphabetically */
    int compareNames(String left, String right) {
        return left.compareTo(right);
    }

    /**
     * Handle a DNS-SD TXT record found for a peer
     *
     * @param fullDomainName the full domain name of the service
     * @param txtRecord      the TXT record
     * @param device         the device advertising the service
     */
    void onTxtRecordAvailable(String fullDomainName, Map<String, String> txtRecord, WifiP2pDevice device) {
        this.lastServiceFound = System.currentTimeMillis();
        // Only records for the service type advertised in updateBroadcastRecord are handled; every
        // other record is ignored apart from updating lastServiceFound above.
        if (fullDomainName.endsWith("_photor._tcp.local.".toLowerCase())) {
            new StringBuilder("Found service: ").append(fullDomainName).append(";; ").append(txtRecord.toString());
            // Resolving first refreshes the peer's TXT fields and lastSeen before the listener
            // sees the record.
            ServiceInfo serviceInfo = this.state.resolvePeer(device, txtRecord);
            // The listener turns the TXT record into the set of services the peer offers; a null
            // result leaves the peer's previous set in place.
            Set<String> services = this.connectionListener.onServiceFound(device.deviceAddress, txtRecord);
            if (serviceInfo != null && services != null) {
                serviceInfo.serviceTypes = services;
            }
            // Connection decisions run on the executor so the TXT callback returns without waiting
            // for Wi-Fi operations.
            this.executor.submit(() -> connectPeers());
        }
    }

    /**
     * Update Wi-Fi Direct broadcast with new services from {@link Store}
     *
     * @param path string to broadcast
     */
    private void updateBroadcastRecord(Map<String, String> path) {
        // The map passed in is modified in place: AP credentials are added only while we own a
        // group and know its network name.
        if (state.isGroupOwner && state.selfPeer.serviceType != null) {
            // Group owners publish their AP credentials
            path.put("_is", state.selfPeer.serviceType);
            path.put("_ip", state.selfPeer.instanceName);

            // The hostname key is only added when it differs from our own name, matching the
            // receiver side, where a missing hostname maps the peer name to itself.
            if (state.selfPeer.hostName != null && !state.selfPeer.name.equals(state.selfPeer.hostName)) {
                path.put("_ib", state.selfPeer.hostName);
            }
        }
        if (state.selfPeer.isOnline) {
            path.put("_ic", "1");
        }
        if (state.selfPeer.status != null) {
            path.put("_iw", state.selfPeer.status);
        }

        // Compared against the last record so an unchanged record does not restart the
        // advertisement.
        boolean updated = !Objects.equals(path, state.selfPeer.txtRecord);
        state.selfPeer.txtRecord = path;

        // A changed record clears the local services first; stopBroadcast clears the broadcasting
        // flag only if that removal succeeds.
        if (state.broadcasting && updated) {
            stopBroadcast();
        }
        // When the record did not change and we are already broadcasting, this is skipped;
        // otherwise the service is registered again with the new TXT map.
        if (!state.broadcasting) {
            WifiP2pDnsSdServiceInfo local = WifiP2pDnsSdServiceInfo.newInstance(
                    "P2P", "_photor._tcp", path);
            // The broadcasting flag follows the outcome of addLocalService, so a failed
            // registration is retried on the next call.
            state.setBroadcasting(P2pUtil.runActionAndWait("Add broadcast - " + path.toString(),
                    pListener -> this.p2pManager.addLocalService(this.channel, local, pListener)));
        }
    }

    /**
     * Check if a discovery request is in order, based on the current state
     *
     * @param startedAt the time the discovery cycle started
     * @return if we should proceed
     */
    private boolean needsDiscovery(long startedAt) {
        // Group owners never discover; others discover when the store reports expiry or still
        // looks for service names.
        return !this.state.isGroupOwner &&
                (this.peerStore.isExpired(startedAt) ||
                        !this.peerStore.getServiceNames().isEmpty());
    }

    /**
     * Check if processing for this cycle is in order, based on the current state
     *
     * @param startedAt the time the cycle started
     * @return if we should proceed
     */
    private boolean hasWork(long startedAt) {
        // Group owners always have work because they must keep advertising their AP credentials.
        return this.state.isGroupOwner ||
                this.peerStore.isStale(startedAt) ||
                !this.peerStore.getServiceNames().isEmpty();
    }

    /**
     * Toggle WiFi state to reset in case connectivity got stuck in a loop
     */
    private void resetWifiIfStuck() {
        // If last use was long ago, don't re-enable
        if (wifiManager.isWifiEnabled() &&
                this.state.selfPeer.isOnline &&
                System.currentTimeMillis() - this.lastActivity < this.mode.period &&
                this.lastActivity - this.lastServiceFound > TimeUnit.MINUTES.toMillis(15)) {

            // Toggles Wi-Fi only when it is on, we are online, there was activity within the last
            // period, and more than 15 minutes passed between the last found service and that
            // activity.
            wifiManager.setWifiEnabled(false);
            // Polls every 10 ms for at most 1000 rounds, about 10 seconds, and continues even if
            // the state never arrives or the sleep is interrupted.
            for (int count = 0; wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED && count < 1000; count++) {
                // Loop to wait for it to get disabled
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Keep trying
                }
            }

            // Re-enable
            wifiManager.setWifiEnabled(true);
            for (int count = 0; wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED && count < 1000; count++) {
                // Loop to wait for it to get re-enabled
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Keep trying
                }
            }
            // Both timestamps are reset so the 15-minute gap starts over and the toggle does not
            // repeat in the next cycle.
            this.lastActivity = System.currentTimeMillis();
            this.lastServiceFound = System.currentTimeMillis();
        }
    }

    /**
     * Schedule a cleanup of resources after the cycle duration
     */
    private synchronized void scheduleCleanup() {
        // Cancelling the previous timer keeps only one pending cleanup; each run cycle replaces
        // it.
        if (this.timer != null) {
            this.timer.cancel();
        }

        this.timer = new Timer();
        // After mode.duration, tears down an unneeded group and stops discovery and broadcasting
        // for this cycle.
        this.timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                WifiDirectService.this.cleanupGroup();

                // Service requests are cleared before discovery stops, so the next cycle must add
                // its request again through addDiscoveryRequest.
                if (WifiDirectService.this.state.discovering) {
                    P2pUtil.runActionAndWait("Remove what to discover",
                            pListener -> p2pManager.clearServiceRequests(channel, pListener));
                    stopDiscovery();
                }
                if (WifiDirectService.this.state.broadcasting) {
                    stopBroadcast();
                }

                // In the default mode, a wanted peer seen within the last period makes the cleanup
                // call shutdown, interrupting the cycle thread if it is sleeping so the next cycle
                // can start early.
                if (WifiDirectService.this.mode == DiscoveryMode.DEFAULT) {
                    for (String nearbyService : WifiDirectService.this.peerStore.getServiceNames()) {
                        if (WifiDirectService.this.state.isRecentPeer(nearbyService, mode.period)) {
                            new StringBuilder("Rescheduling immediately as peer: ").append(nearbyService).append(" is nearby");
                            WifiDirectService.this.shutdown();
                            break;
                        }
                    }
                }
            }
        }, this.mode.duration);
    }

    /** Turn on peer discovery */
    private void startDiscovery() {
        // The discovering flag prevents duplicate starts; it is cleared again by stopDiscovery or
        // by the discovery-stopped broadcast.
        if (!this.state.discovering &&
                P2pUtil.runActionAndWait("Start discovery",
                        pListener -> p2pManager.discoverServices(this.channel, pListener))) {
            this.state.discovering = true;
        }
    }

    /** Turn off peer discovery */
    private void stopDiscovery() {
        // Clears the discovering flag only if the stop request succeeds.
        if (P2pUtil.runActionAndWait("Stop discovery", pListener ->
                this.p2pManager.stopPeerDiscovery(this.channel, pListener))) {
            // Clear the discovery flag only when the stop succeeded
            this.state.discovering = false;
        }
    }

    /** Adds a service discovery request */
    private void addDiscoveryRequest() {
        // Registers a DNS-SD request with no type filter; TXT records are filtered by domain name
        // in onTxtRecordAvailable.
        P2pUtil.runActionAndWait("Add what to discover", pListener ->
                this.p2pManager.addServiceRequest(this.channel,
                        WifiP2pDnsSdServiceRequest.newInstance(), pListener));
    }

    /** Clears the last broadcast state */
    private void stopBroadcast() {
        // The broadcasting flag becomes false only when clearing the local services succeeds, so a
        // failed stop is retried later.
        this.state.setBroadcasting(!P2pUtil.runActionAndWait(
                "Stop broadcast", pListener -> p2pManager.clearLocalServices(this.channel, pListener)));
    }

    /** Verifies connection status, cleaning up nodes as needed */
    private void refreshConnection() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // Not connected means no info, no network id, or a BSSID ending in zeros, which covers the
        // zeroed BSSID the platform reports without a link.
        boolean notConnected = wifiInfo == null ||
                wifiInfo.getNetworkId() == -1 ||
                wifiInfo.getBSSID().endsWith("00:00:00:00:00");

        // Joined to another peer's group when the quoted SSID starts with the Wi-Fi Direct DIRECT-
        // prefix followed by word characters and a hyphen.
        boolean isClient = !notConnected &&
                wifiInfo.getSSID().matches("\"DIRECT-\\w+-.*");

        // We count as online when not on any infrastructure network or when linked to a peer's AP;
        // being on another Wi-Fi network makes us offline.
        this.state.selfPeer.isOnline = notConnected || isClient;

        // Acts only on transitions, so repeated network broadcasts while in the same state report
        // nothing.
        if (this.state.isClient != isClient) {
            if (isClient) {
                // If the AP cannot be mapped to a peer, isClient stays false, so the next refresh
                // sees the transition again and retries the mapping.
                ServiceInfo serviceInfo = this.state.peerFromConnection(wifiInfo);
                if (serviceInfo != null) {
                    this.state.connectedAddresses.add(serviceInfo.name);
                    this.state.isClient = true;
                } else {
                    Log.e("P2P", "Peer mapping not found for AP: " +
                            wifiInfo.getBSSID() + " " + this.state.savedNames.toString());
                }

                // The network id and connection info are kept even without a mapping, so
                // removeGroup and the later disconnect path can still use them.
                this.state.networkId = wifiInfo.getNetworkId();
                this.state.connectionInfo = wifiInfo;

                new StringBuilder("Connected with AP: ").append(wifiInfo.getSSID())
                        .append(" with net id = ").append(this.state.networkId);

                // Every peer linked through this AP is reported as found, once per transition.
                for (String connectedAddress : this.state.connectedAddresses) {
                    this.connectionListener.onPeerFound(connectedAddress);
                }
            } else {
                // Peers are reported lost before the set is cleared, so the listener sees each
                // name once.
                for (String connectedAddress : this.state.connectedAddresses) {
                    this.connectionListener.onPeerLost(connectedAddress);
                }

                this.state.isClient = false;
                this.state.connectedAddresses.clear();
                this.state.networkId = null;
                // Clearing the old AP's credentials keeps connectPeers from joining with them
                // until a new TXT record supplies them again.
                if (this.state.connectionInfo != null) {
                    ServiceInfo serviceInfo = this.state.peerFromConnection(this.state.connectionInfo);
                    if (serviceInfo != null) {
                        // Hide information after disconnect
                        serviceInfo.serviceType = null;
                        serviceInfo.instanceName = null;
                    }
                }

                this.connectionListener.onSearchStopped();

            }
        }
    }

    /**
     * Connect to a discovered peer's AP, or start our own AP, if we should.
     * <p>
     * Peers are checked in sorted order; the first peer whose AP we should join is joined,
     * otherwise an AP is started when any peer favours us hosting one.
     */
    private void connectPeers() {
        // Connections are only attempted after the aligned time set by run, and at most once per
        // 30000 ms since the last attempt; a negative gap, as after a clock change, also passes.
        if (System.currentTimeMillis() >= this.nextCycleTime) {
            long msToConnect = System.currentTimeMillis() - state.lastConnectAttempt;

            // Skipped in ACTIVE mode, while already linked, or when there are no discovered peers
            // or no wanted services.
            if (this.mode != DiscoveryMode.ACTIVE && !state.isLinked() &&
                    (msToConnect < 0 || msToConnect >= 30000) &&
                    !state.discoveredAddresses.isEmpty() && !peerStore.getServiceNames().isEmpty()) {

                // Only one caller runs the loop; concurrent callers make it run again
                if (pendingRequests.incrementAndGet() == 1) {
                    // True once a join or group creation has been started in this pass; it ends
                    // the loop without checking the other peers.
                    boolean isStartingAp;

                    do {
                        isStartingAp = false;
                        boolean preferOwnAp = false;
                        // Our advertised service types are refreshed from the store before
                        // comparing with peers.
                        state.selfPeer.serviceTypes = peerStore.getServiceNames();
                        // Sorting makes every device walk its peers in the same order, so peer
                        // pairs reach the same decision.
                        List<String> discoveredAlphabetized = new ArrayList<>(state.discoveredAddresses);
                        Collections.sort(discoveredAlphabetized, NameComparator.create(this));

                        for (String address : discoveredAlphabetized) {

                            // Only peers whose name the store is looking for are considered.
                            if (peerStore.getServiceNames().contains(address)) {
                                ServiceInfo first = state.peersByAddress.get(address);
                                ServiceInfo second = this.state.selfPeer;

                                // Integer.MIN_VALUE: join the peer's AP; positive: we should host an AP
                                int toConnect;

                                // Credentials mean the pair of SSID and passphrase from the TXT
                                // record, or from our own group for selfPeer.
                                boolean hasCreds = first.serviceType != null && first.instanceName != null;
                                boolean selfHasCreds = second.serviceType != null && second.instanceName != null;
                                // Both hosting, or both offline: no action for this pair.
                                if (hasCreds && selfHasCreds || (!first.isOnline && !second.isOnline)) {
                                    // Both have an AP, or neither is online
                                    toConnect = 0;
                                } else if (hasCreds) {
                                    // The peer hosts and we are online: join its AP. Example: peer
                                    // advertises credentials, we are on no other network, so
                                    // toConnect is Integer.MIN_VALUE.
                                    toConnect = second.isOnline ? Integer.MIN_VALUE : 0;
                                } else if (selfHasCreds) {
                                    // We host and the peer is online: keep hosting, which sets
                                    // preferOwnAp below.
                                    toConnect = first.isOnline ? Integer.MAX_VALUE : 0;
                                } else if ((second.isOnline && !first.isOnline)) {
                                    // Neither hosts, we are online and the peer is not: -1, so we
                                    // wait for the peer to host.
                                    toConnect = -1;
                                } else if (!second.isOnline) {
                                    // Neither hosts and we are offline: 1, so we should host an
                                    // AP.
                                    toConnect = 1;
                                } else {
                                    // Neither hosts and both are online: the sign from
                                    // ServiceInfo.compareByName decides; a positive value sets
                                    // preferOwnAp, other values do nothing.
                                    toConnect = second.compareByName(first);
                                }

                                // Joining ends the loop over peers even when the peer lacks
                                // complete credentials, in which case nothing is started.
                                if (toConnect == Integer.MIN_VALUE) {
                                    if (state.isLinked()) {
                                        isStartingAp = true;
                                        break;
                                    } else if (first.serviceType != null && first.instanceName != null) {
                                        new StringBuilder("Creds present for peer: ").append(first.name).append("; connecting");

                                        // An existing configuration for the same SSID and
                                        // passphrase is reused; otherwise a new one is added, and
                                        // its id is stored for removeGroup.
                                        int existingNetwork = findNetworkId(first.serviceType, first.instanceName);
                                        if (existingNetwork < 0) {
                                            WifiConfiguration wifiConfig = new WifiConfiguration();
                                            wifiConfig.SSID = '"' + first.serviceType + '"';
                                            wifiConfig.preSharedKey = '"' + first.instanceName + '"';

                                            existingNetwork = wifiManager.addNetwork(wifiConfig);
                                        }
                                        // The disconnect, enableNetwork and reconnect steps switch
                                        // Wi-Fi to the peer's AP; enableNetwork with true disables
                                        // the other configured networks.
                                        state.networkId = existingNetwork;
                                        wifiManager.disconnect();
                                        wifiManager.enableNetwork(state.networkId, true);
                                        wifiManager.reconnect();

                                        // Records the attempt so connectPeers waits 30000 ms, then
                                        // refreshes at once so isClient may be set if the link is
                                        // already up.
                                        state.lastConnectAttempt = System.currentTimeMillis();
                                        refreshConnection();

                                        isStartingAp = true;
                                        break;
                                    } else {
                                        isStartingAp = false;
                                        break;
                                    }
                                } else if (toConnect > 0) {
                                    // Hosting is only preferred after all peers are checked, so a
                                    // peer to join takes precedence.
                                    preferOwnAp = true;
                                }
                            }
                        }

                        // No group is created if a join was started or if no peer favoured us
                        // hosting.
                        if (!isStartingAp && preferOwnAp) {
                            // Start an AP
                            isStartingAp = P2pUtil.runActionAndWait("Start AP", pListener -> p2pManager.createGroup(channel, pListener));
                            state.lastConnectAttempt = System.currentTimeMillis();
                        }

                        // Example: this caller raised the counter to 1, two more calls raised it
                        // to 3; decrementing leaves 2, so it resets to 1 and runs another pass,
                        // and the next pass decrements to 0 and returns.
                        if (!isStartingAp && pendingRequests.decrementAndGet() > 0) {
                            // Other requests arrived meanwhile, so check once more
                            pendingRequests.set(1);
                        } else if (!isStartingAp) {
                            // None left: a request arriving from now on runs the loop itself
                            return;
                        }
                    } while (!isStartingAp && pendingRequests.get() > 0);

                    // After a join or AP start, any pending requests are dropped and the counter
                    // returns to 0.
                    pendingRequests.set(0);
                }
            }
        }
    }

    /** Cleanup group if conditions warrant */
    private void cleanupGroup() {
        // Only a linked device has anything to tear down.
        if (state.isLinked()) {
            if (state.isGroupOwner) {
                // In ACTIVE mode a group owner removes its group at once, then still runs the
                // service check below.
                if (this.mode == DiscoveryMode.ACTIVE) {
                    removeGroup();
                } else {
                    // A connectedSince of 0 gives -1, which is below the grace period and keeps
                    // the AP, as does an AP up for 2 minutes, since 120000 is less than 180000.
                    long connectedMs = state.connectedSince != 0
                            ? System.currentTimeMillis() - state.connectedSince
                            : -1;

                    if (connectedMs < apGraceMillis) {
                        // Keep a fresh AP up for the grace period
                        return;
                    }
                }
            }

            // The link is kept if at least one linked peer offers a service the store wants.
            boolean hasService = false;
            for (String connectedAddress : state.connectedAddresses) {
                if (peerStore.hasService(connectedAddress)) {
                    hasService = true;
                }
                if (hasService) {
                    break;
                }
            }
            if (!hasService) {
                // No connected peer has a wanted service, so shut down
                removeGroup();
            }
        }
    }

    /** Tear down connections we have established if we can */
    private void removeGroup() {
        // Owners remove their group through Wi-Fi Direct; clients undo the configuration added or
        // reused for the peer's AP.
        if (state.isGroupOwner) {
            P2pUtil.runActionAndWait("Remove AP", pListener -> p2pManager.removeGroup(channel, pListener));
        } else if (state.isClient && state.networkId != null) {
            new StringBuilder("Disconnecting from AP: ").append(state.networkId);
            // The network is disabled, disconnected and then removed, and the configuration is
            // saved so the peer's AP is not rejoined automatically.
            wifiManager.disableNetwork(state.networkId);
            wifiManager.disconnect();
            wifiManager.removeNetwork(state.networkId);
            wifiManager.saveConfiguration();

            // Refreshing here detects the disconnect, reports lost peers and clears the client
            // state.
            refreshConnection();
        }
    }

    @Override
    public final void shutdown() {
        // Only interrupts while the sleeping flag is set; what the interrupt does to the wait
        // depends on P2pUtil.waitForNextPeriod.
        if (sleeping.get()) {
            this.runThread.interrupt();
        }
    }

    @Override
    public final synchronized void initialize(
            Context context, Store store, Listener connectionListener) {
        // Repeated calls do nothing, so the store, listener, threads and receiver are set up once.
        if (!initialized) {
            this.peerStore = store;
            this.connectionListener = connectionListener;

            this.wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            this.p2pManager = (WifiP2pManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_P2P_SERVICE);
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // A dedicated looper thread owns the P2P channel, so its callbacks are delivered there
            // rather than on the caller's thread; the channel is set asynchronously, and run
            // checks it for null.
            this.receiverThread = new Thread(() -> {
                Looper.prepare();
                this.looper = Looper.myLooper();
                this.channel = this.p2pManager.initialize(context, this.looper, null);
                // TXT records reach onTxtRecordAvailable through TxtRecordListener.
                this.p2pManager.setDnsSdResponseListeners(this.channel,
                        ServiceResponseListener.getInstance(), TxtRecordListener.create(this));

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
                // Registering without a handler delivers onReceive on the main thread, which is
                // why onReceive hands slow work to the executor.
                context.registerReceiver(this, intentFilter);
                // Blocks this thread for as long as the looper runs.
                Looper.loop();
            });
            this.receiverThread.start();

            // The running flag is set before the cycle thread starts, so its loop begins right
            // away.
            this.running.set(true);
            this.runThread = new Thread(this);
            this.runThread.start();

            // Initial connection state is read in the background so isClient and isOnline are set
            // before the first cycle.
            this.executor.submit(() -> refreshConnection());

            this.initialized = true;
        }
    }

    @Override
    public final void setDiscoveryMode(DiscoveryMode mode) {
        // A mode change calls shutdown so a sleeping cycle thread is interrupted and the new
        // period and duration can apply.
        if (this.mode != mode) {
            this.mode = mode;
            shutdown();
        }
    }

    @Override
    public final Set<String> getPeers() {
        // Returns a copy, so callers can iterate without holding the synchronized set's lock.
        return new HashSet<>(new ArrayList<>(this.state.discoveredAddresses));
    }

    @Override
    public final Set<String> getServices() {
        return new HashSet<>(this.state.connectedAddresses);
    }

    /**
     * Handle Wi-Fi and Wi-Fi P2P events
     *
     * @param context the context
     * @param intent  the intent
     */
    @Override
    public final void onReceive(Context context, final Intent intent) {
        final String action = intent.getAction();
        // Broadcasts arriving before initialize completes are ignored.
        if (action != null && this.initialized) {
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    // Any Wi-Fi network change rechecks whether we joined or left a peer's AP.
                    this.executor.submit(this::refreshConnection);
                    break;
                case WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION:
                    if (intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1) ==
                            WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) {
                        // Discovery stopped, so allow it to be started again
                        this.state.discovering = false;
                    }
                    break;
                case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                    WifiP2pDeviceList devices = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                    // Assumes the device list extra is present; an empty list still runs the
                    // update so stale peers get pruned.
                    if (devices.getDeviceList().size() > 0) {
                        new StringBuilder("Peers Available: ")
                                .append(P2pStrings.peersToString(devices.getDeviceList().iterator()));
                    }

                    // Peer updates and connection decisions run on the executor, off the main
                    // thread.
                    this.executor.submit(() -> {
                        this.state.updatePeers(devices);

                        // Update last activity if we are being blocked
                        for (String address : new ArrayList<>(this.state.discoveredAddresses)) {
                            if (this.connectionListener.isBlocked(address)) {
                                this.lastActivity = System.currentTimeMillis();
                            }
                        }

                        // New peers may allow a connection, subject to the timing checks in
                        // connectPeers.
                        connectPeers();
                    });

                    break;
                case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                    WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    new StringBuilder("My device updated: ").append(P2pStrings.deviceToString(device));
                    // Our identity is set only once: name is the P2P device address, the same key
                    // resolvePeer uses for discovered peers, and status is the wlan0 MAC address.
                    if (this.state.selfPeer.name == null) {
                        this.state.selfPeer.name = device.deviceAddress;
                        this.state.selfPeer.address = device.deviceName;
                        this.state.selfPeer.status = P2pUtil.getMacAddress("wlan0");
                    }
                    break;
                case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                    this.executor.submit(() -> {
                        // Only the group owner case is handled when connected; joining another
                        // peer's AP is detected by refreshConnection instead.
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                        if (networkInfo.isConnected()) {
                            WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                            new StringBuilder("Connection info: ").append(P2pStrings.infoToString(p2pInfo));

                            if (p2pInfo.groupFormed && p2pInfo.isGroupOwner) {
                                WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);

                                boolean broadcastingPropertyChanged = false;

                                PeerState state = WifiDirectService.this.state;
                                // A new group is recognised by the owner flag being clear before
                                // this event.
                                boolean isNewGroup = !state.isGroupOwner;

                                // The group's network name, passphrase and interface MAC become
                                // our advertised credentials through updateBroadcastRecord.
                                state.selfPeer.serviceType = group.getNetworkName();
                                state.selfPeer.instanceName = group.getPassphrase();
                                state.selfPeer.hostName = P2pUtil.getMacAddress(group.getInterface());

                                // A new group starts the grace period and clears the discovering
                                // flag, because group owners do not discover.
                                if (isNewGroup) {
                                    state.connectedSince = System.currentTimeMillis();
                                    state.isGroupOwner = true;
                                    state.discovering = false;
                                    broadcastingPropertyChanged = true;

                                    new StringBuilder("AP is up: ")
                                            .append(P2pStrings.groupToString(group));
                                }

                                // The listener is told the new SSID and passphrase once, when the
                                // group forms.
                                if (broadcastingPropertyChanged) {
                                    // Update control information
                                    this.connectionListener.onPropertyChanged(
                                            group.getNetworkName(), group.getPassphrase());
                                }

                                // Previous and current client sets are compared: with old {A, B}
                                // and new {B, C}, C is reported found and A lost.
                                Set<String> current = new HashSet<>(this.state.connectedAddresses);

                                this.state.updateGroupClients(group);

                                // Report added and removed clients
                                Set<String> updated = new HashSet<>(this.state.connectedAddresses);
                                updated.removeAll(current);
                                current.removeAll(this.state.connectedAddresses);

                                for (String peerAdded : updated) {
                                    this.connectionListener.onPeerFound(peerAdded);
                                }
                                for (String peerRemoved : current) {
                                    this.connectionListener.onPeerLost(peerRemoved);
                                }
                            }
                        } else {
                            // Any disconnect clears our advertised credentials; lost peers are
                            // only reported if we were group owner.
                            Set<String> current = new HashSet<>(this.state.connectedAddresses);

                            boolean broadcastingPropertyChanged;

                            PeerState state = WifiDirectService.this.state;
                            // Being group owner before this event is what marks the property
                            // change and triggers the reset below.
                            broadcastingPropertyChanged = state.isGroupOwner;

                            // Leave Wi-Fi P2P in a consistent state
                            state.selfPeer.serviceType = null;
                            state.selfPeer.instanceName = null;
                            state.selfPeer.hostName = null;

                            // Resetting connectedSince to 0 ends the grace period for the next
                            // group.
                            if (broadcastingPropertyChanged) {
                                state.connectedSince = 0;
                                state.isGroupOwner = false;
                                state.connectedAddresses.clear();
                            }

                            if (broadcastingPropertyChanged) {
                                // Update control information
                                this.connectionListener.onPropertyChanged(null, null);

                                // The copy taken before clearing lets every former client be
                                // reported lost.
                                for (String peer : current) {
                                    this.connectionListener.onPeerLost(peer);
                                }
                            }
                        }
                    });
                    break;
                default:
                    new StringBuilder("Unhandled action: ").append(action);
                    break;
            }
        }
    }

    @Override
    public final void run() {
        // The first cycle starts at the next period boundary returned by
        // P2pUtil.waitForNextPeriod.
        this.sleeping.set(true);
        // Returns the cycle start time, which the store uses to decide expiry and staleness.
        long cycleStart = P2pUtil.waitForNextPeriod(this.mode.period);

        while (this.running.get()) {
            new StringBuilder("Cycle: ").append(cycleStart).append(" started");

            // Runs before the checks below, so Wi-Fi can be toggled even in a cycle that then does
            // no work.
            resetWifiIfStuck();
            // The whole cycle is skipped until the looper thread has created the channel or while
            // Wi-Fi is off.
            if (this.channel != null && this.wifiManager.isWifiEnabled()) {
                this.state.logState();

                // Verify service state and adjust
                cleanupGroup();

                // Send connection update
                this.connectionListener.onTimeout(cycleStart);

                // How long to wait between connection attempts
                long current = System.currentTimeMillis();
                // connectPeers may act from the next multiple of a third of the cycle duration.
                long interval = this.mode.duration / 3;
                // Example: with a duration of 90000 ms the interval is 30000; at a clock time
                // ending in 10000 past a multiple of 30000, the next time is 20000 ms later.
                this.nextCycleTime = current + (interval - System.currentTimeMillis() % interval);

                // Advertising is refreshed before discovery so peers see current credentials in
                // this cycle.
                if (hasWork(cycleStart)) {
                    updateBroadcastRecord(this.peerStore.getTxtRecords());
                }

                // Tracks whether a service request was added in this cycle so it is not added
                // twice.
                boolean hasDiscoveryRequest = false;
                if (needsDiscovery(cycleStart)) {
                    addDiscoveryRequest();
                    hasDiscoveryRequest = true;
                }

                // Wait before starting discovery
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checked again after the pause because state such as the group owner flag may
                // have changed.
                if (needsDiscovery(cycleStart)) {
                    if (!hasDiscoveryRequest) {
                        addDiscoveryRequest();
                        hasDiscoveryRequest = true;
                    }
                    startDiscovery();
                }

                // The cleanup timer runs in every mode, duration after this point.
                scheduleCleanup();

                // In default mode, try to connect and run a second discovery round
                if (this.mode == DiscoveryMode.DEFAULT) {
                    // Waits a third of the duration before the first connection attempt.
                    P2pUtil.waitForNextPeriod(this.mode.duration / 3);

                    connectPeers();

                    // The second round waits half the duration and then refreshes advertising and
                    // discovery.
                    P2pUtil.waitForNextPeriod(this.mode.duration / 2);

                    if (hasWork(cycleStart)) {
                        updateBroadcastRecord(this.peerStore.getTxtRecords());
                    }

                    // Stopping first makes startDiscovery issue a fresh request, because it does
                    // nothing while the flag is set.
                    if (this.state.discovering) {
                        stopDiscovery();
                    }
                    // A request added in the first round is reused unless none was added then.
                    if (!hasDiscoveryRequest && needsDiscovery(cycleStart)) {
                        hasDiscoveryRequest = true;
                        addDiscoveryRequest();
                    }

                    // Wait before starting discovery
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Checked again after the pause because state such as the group owner flag may
                    // have changed.
                    if (needsDiscovery(cycleStart)) {
                        if (!hasDiscoveryRequest) {
                            addDiscoveryRequest();
                        }
                        startDiscovery();
                    }
                }
                this.state.logState();
            }
            // Set before waiting so shutdown can interrupt the wait; cleared after the wait
            // returns.
            this.sleeping.set(true);
            cycleStart = P2pUtil.waitForNextPeriod(this.mode.period);
            this.sleeping.set(false);
        }
    }
}
