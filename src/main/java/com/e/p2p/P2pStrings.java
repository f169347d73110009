/*
 * Turns Wi-Fi P2P framework objects and codes into readable text for logging. Status and error
 * codes are looked up directly as indexes into fixed name arrays.
 */
package com.e.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;

import java.util.Iterator;

public final class P2pStrings {
    /**
     * Indexed by WifiP2pDevice.status, whose framework constants run CONNECTED=0, INVITED=1,
     * FAILED=2, AVAILABLE=3, UNAVAILABLE=4.
     */
    private static final String[] DEVICE_STATUS_NAMES = new String[]{
            "Connected",
            "Invited",
            "Failed",
            "Available",
            "Unavailable",
            "Searching"
    };
    private static final String[] ERROR_NAMES = new String[]{
            "Error",
            "P2P unsupported",
            "Busy",
            "No service requests"
    };

    /**
     * The code is used as the index unchecked, matching WifiP2pManager ERROR=0 through
     * NO_SERVICE_REQUESTS=3. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public static String getErrorName(int errorCode) {
        return ERROR_NAMES[errorCode];
    }

    public static String deviceToString(WifiP2pDevice device) {
        // A null device gives the text "null" rather than an exception, so a group with no owner
        // still prints.
        if (device != null) {
            return device.deviceName + " [" + device.deviceAddress + "] " + DEVICE_STATUS_NAMES[device.status];
        }
        return "null";
    }

    static String groupToString(WifiP2pGroup group) {
        // Unlike deviceToString, a null group throws NullPointerException.
        return group.getNetworkName() + ":" + group.getPassphrase() + "; " + deviceToString(group.getOwner()) + "; " + group.getInterface() + "; " + peersToString(group.getClientList().iterator());
    }

    public static String infoToString(WifiP2pInfo info) {
        return "Group: " + info.groupFormed + ", Is Owner: " + info.isGroupOwner + ", owner address: " + info.groupOwnerAddress;
    }

    public static String peersToString(Iterator<WifiP2pDevice> iterator) {
        StringBuilder sb = new StringBuilder("[");
        while (iterator.hasNext()) {
            sb.append(deviceToString((iterator.next())));
            // The separator is added only when another device follows, so two devices give "[a,
            // b]" and none gives "[]".
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append("]").toString();
    }
}
