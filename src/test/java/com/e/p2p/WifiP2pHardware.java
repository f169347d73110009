/*
 * Replaces the Wi-Fi Direct service-discovery methods of WifiP2pManager under Robolectric. Every
 * call reports success to its listener at once, on the calling thread, so the caller's next step
 * runs before the call returns. The advertised service and the TXT listener land in static fields,
 * so a test reads what the device advertised and calls the listener to answer as a peer. The
 * statics belong to no single manager instance, so they carry over between tests unless a test
 * resets them.
 */
package com.e.p2p;

import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Robolectric's WifiP2pManager with the service-discovery calls it leaves to the missing Wi-Fi
 * driver: the driver accepts every request, keeps the advertised service and the TXT listener,
 * so a test can read what this device advertises and answer as a nearby device.
 */
@Implements(WifiP2pManager.class)
public class WifiP2pHardware extends ShadowWifiP2pManager {
    /**
     * Last service given to addLocalService; null before any call and after clearLocalServices.
     */
    public static volatile WifiP2pServiceInfo localService;
    /**
     * Last TXT-record listener registered; a test calls it to deliver a peer's record. The
     * service-response listener passed with it is not kept.
     */
    public static volatile WifiP2pManager.DnsSdTxtRecordListener txtListener;
    /**
     * Counts discoverServices calls and is never reset here, so tests compare the count before and
     * after a step.
     */
    public static volatile int discoveries;

    @Implementation
    protected void setDnsSdResponseListeners(Channel c, WifiP2pManager.DnsSdServiceResponseListener servListener,
            WifiP2pManager.DnsSdTxtRecordListener txtListener) {
        WifiP2pHardware.txtListener = txtListener;
    }

    @Implementation
    protected void addLocalService(Channel c, WifiP2pServiceInfo servInfo, ActionListener al) {
        localService = servInfo;
        al.onSuccess();
    }

    @Implementation
    protected void clearLocalServices(Channel c, ActionListener al) {
        localService = null;
        al.onSuccess();
    }

    @Implementation
    protected void addServiceRequest(Channel c, WifiP2pServiceRequest req, ActionListener al) {
        al.onSuccess();
    }

    @Implementation
    protected void clearServiceRequests(Channel c, ActionListener al) {
        al.onSuccess();
    }

    @Implementation
    protected void discoverServices(Channel c, ActionListener al) {
        discoveries++;
        al.onSuccess();
    }

    @Implementation
    protected void stopPeerDiscovery(Channel c, ActionListener al) {
        al.onSuccess();
    }

    @Implementation
    protected void createGroup(Channel c, ActionListener al) {
        al.onSuccess();
    }

    @Implementation
    protected void removeGroup(Channel c, ActionListener al) {
        al.onSuccess();
    }
}
