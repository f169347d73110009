package com.e.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Keeps no state and ignores all three arguments, so one shared instance can serve every
 * registration.
 */
final class ServiceResponseListener implements WifiP2pManager.DnsSdServiceResponseListener {
    private static final ServiceResponseListener INSTANCE = new ServiceResponseListener();

    private ServiceResponseListener() {}

    public static WifiP2pManager.DnsSdServiceResponseListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onDnsSdServiceAvailable(String serviceName, String addressWithin, WifiP2pDevice device) {
        // Only the TXT records are used, so the service response itself is ignored.
    }
}
