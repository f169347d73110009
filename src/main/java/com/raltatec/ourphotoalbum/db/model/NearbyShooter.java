/*
 * Public-field record of a nearby shooter's id, key, names, version and last-seen time that
 * toShooter converts into a Shooter entity.
 */
package com.raltatec.ourphotoalbum.db.model;

public class NearbyShooter {
    public NearbyShooter(String id, String publicKey, String name, String deviceName, long version, long lastSeen) {
        this.id = id;
        this.publicKey = publicKey;
        this.name = name;
        this.lastSeen = lastSeen;
        this.version = version;
        this.deviceName = deviceName;
    }

    public String id;
    public String publicKey;
    public String name;
    public long version;
    public long lastSeen;
    public String deviceName;

    /**
     * Maps id to macAddr, publicKey to syncthingId and deviceName to wifiDeviceName; lastSeen is
     * dropped, and the new Shooter has no id or session.
     */
    public Shooter toShooter() {
        Shooter s = new Shooter();
        s.setMacAddr(id);
        s.setSyncthingId(publicKey);
        s.setName(name);
        s.setWifiDeviceName(deviceName);
        s.setVersion(version);
        return s;
    }
}
