/*
 * Extends the discovery manager with a remembered wanted list, sent to peers only when it changes.
 * It also adds a per-device refresh that checks each known address with every announcer.
 */
package com.raltatec.ourphotoalbum.sync.service;

import com.raltatec.photor.sync.DiscoveryManager;

/**
 * The app's address book of peers: the discovery manager plus the "I have data for" notice that
 * the Wi-Fi Direct cycle keeps up to date.
 */
public final class PeerAddressBook extends DiscoveryManager {

    /**
     * Encoded MAC list of the peers this device has data for, or null
     */
    private String wanted;

    /**
     * Tells the peers once, whenever the list changes
     */
    public final synchronized void setWanted(String encodedMacs) {
        // An equal list sends nothing. After clearWanted the next call always sends, since no
        // string equals null.
        if (!encodedMacs.equals(this.wanted)) {
            this.wanted = encodedMacs;
            sendMessage(encodedMacs);
        }
    }

    public final synchronized void clearWanted() {
        this.wanted = null;
    }

    /**
     * Announce to the device on its known addresses, or to everyone while none is known
     */
    public final void refresh(String deviceId) {
        // A null first address means the device has no known address. Otherwise every address goes
        // to every announcer, so 2 addresses and 3 announcers make 6 verifyAddress calls.
        if (getAddress(deviceId) == null) {
            refreshAll();
            return;
        }
        for (String address : getAddresses(deviceId)) {
            for (com.raltatec.photor.sync.Announcer announcer : this.discoverers) {
                announcer.verifyAddress(deviceId, address);
            }
        }
    }
}
