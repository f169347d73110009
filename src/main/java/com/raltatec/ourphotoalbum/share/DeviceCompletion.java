/*
 * Holds one device's share completion details, keyed by its MAC address. Two instances are equal
 * and hash alike whenever their mac strings match, whatever their other fields hold, so sets and
 * maps treat them as one device.
 */
package com.raltatec.ourphotoalbum.share;

import com.raltatec.ourphotoalbum.android.fs.FileDetails;

/**
 * Completion details for a shooter or device.
 */
public final class DeviceCompletion {
    /**
     * The device mac address
     */
    public String mac;
    public String deviceId;
    public boolean connected;
    /**
     * Starts as "In Sync" until a caller sets another status.
     */
    public String syncStatus = "In Sync";
    public String rate;
    public String name;
    public String filePercent;
    public FileDetails shooterDir;
    public FileDetails tripDir;

    /**
     * Create a new device by mac address
     */
    public DeviceCompletion(String mac) {
        this.mac = mac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceCompletion that = (DeviceCompletion) o;

        // Equality looks only at mac, and a null mac throws NullPointerException here and in
        // hashCode, so the constructor needs a non-null argument.
        return mac.equals(that.mac);

    }

    @Override
    public int hashCode() {
        return mac.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceCompletion{" +
                "mac='" + mac + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
