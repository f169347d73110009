/*
 * Forwards each DNS-SD TXT record the framework reports to WifiDirectService.onTxtRecordAvailable.
 * The first argument, the record map and the device are passed along unchanged, and the service
 * receives the raw, untyped Map.
 */
package com.e.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Map;

final class TxtRecordListener implements WifiP2pManager.DnsSdTxtRecordListener {
    private final WifiDirectService owner;

    private TxtRecordListener(WifiDirectService owner) {
        this.owner = owner;
    }

    public static WifiP2pManager.DnsSdTxtRecordListener create(WifiDirectService owner) {
        return new TxtRecordListener(owner);
    }

    @Override
    public final void onDnsSdTxtRecordAvailable(String addressWithin, Map txtRecordMap, WifiP2pDevice device) {
        owner.onTxtRecordAvailable(addressWithin, txtRecordMap, device);
    }
}
