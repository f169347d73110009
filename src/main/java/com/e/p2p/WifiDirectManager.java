/*
 * The public contract of the Wi-Fi Direct layer. A caller initializes it with a Context, a Store
 * and a Listener, can switch the DiscoveryMode, reads the peer and service name sets, and calls
 * shutdown. Store supplies saved records and age checks by lastSeen, and Listener receives peer,
 * service, timeout and property events.
 */
package com.e.p2p;

import android.content.Context;

import java.util.Map;
import java.util.Set;

public interface WifiDirectManager {
    /**
     * Created once, when the interface is first initialized, so every caller shares the same
     * WifiDirectService.
     */
    public static final WifiDirectManager INSTANCE = new WifiDirectService();

    void initialize(Context context, Store store, Listener listener);

    void setDiscoveryMode(DiscoveryMode discoveryMode);

    void shutdown();

    Set<String> getPeers();

    Set<String> getServices();

    interface Store {
        boolean isExpired(long lastSeen);

        Map<String, String> getTxtRecords();

        boolean isStale(long lastSeen);

        boolean hasService(String serviceInstance);

        Set<String> getServiceNames();
    }

    interface Listener {
        Set<String> onServiceFound(String peerAddress, Map<String, String> txtRecords);

        void onTimeout(long lastSeen);

        void onPeerFound(String peerAddress);

        void onPropertyChanged(String networkName, String passphrase);

        void onPeerLost(String peerAddress);

        boolean isBlocked(String peerAddress);

        void onSearchStopped();
    }

    enum DiscoveryMode {
        /**
         * Each mode pairs a period with a duration in the same unit. In both modes the duration is
         * shorter than the period.
         */
        DEFAULT(90000, 30000),
        ACTIVE(30000, 25000);

        public long period;
        public long duration;

        DiscoveryMode(long period, long duration) {
            this.period = period;
            this.duration = duration;
        }
    }
}
