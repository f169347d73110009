/*
 * Serializable record of a shooter: id, name, version, registration token, wifi device name and
 * syncthing id. FirebaseConsumer parses it from a payload's JSON and saves it to the shooter
 * store. The fields are package-private, so code in the same package can read and set them without
 * the accessors.
 */
package com.raltatec.ourphotoalbum.model;

import java.io.Serializable;

public class ShooterBO implements Serializable {

  String id;
  String name;
  long version;
  String registrationToken;
  String wifiDeviceName;
  String syncthingId;

  public String getId() {
    return id;
  }
  public String getName() {
    return name;
  }
  public String getRegistrationToken() {
    return registrationToken;
  }
  public String getSyncthingId() {
    return syncthingId;
  }
  public long getVersion() {
    return version;
  }
  public String getWifiDeviceName() {
    return wifiDeviceName;
  }

  public void setId(String id) {
    this.id = id;
  }
  public void setName(String name) {
    this.name = name;
  }
  public void setRegistrationToken(String registrationToken) {
    this.registrationToken = registrationToken;
  }
  public void setSyncthingId(String syncthingId) {
    this.syncthingId = syncthingId;
  }
  public void setVersion(long version) {
    this.version = version;
  }
  public void setWifiDeviceName(String wifiDeviceName) {
    this.wifiDeviceName = wifiDeviceName;
  }

  @Override
  public String toString() {
    // Prints only the name and syncthing id, e.g. "shooter1, S1"; a missing value prints as
    // "null".
    return name + ", " + syncthingId;
  }
}
