/*
 * Trip record parsed from JSON and passed to the trip store on a tripUpdate message. It holds the
 * id, Firebase group key, name, owner mac, version, member shooter ids, removed shooter macs, date
 * range and description. A new instance starts with empty member and removed lists and with both
 * dates set to the moment of construction. Getters return the live lists and Date objects, so a
 * caller that changes them changes this trip.
 */
package com.raltatec.ourphotoalbum.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripBO {

  String id;
  String firebaseGroupKey;
  String name;
  String ownerMac;
  /**
   * A boxed Long, so the version can be null, unlike ShooterBO's primitive version.
   */
  Long version;
  List<String> tripShooters = new ArrayList<>();
  List<String> deletedShooterMacs = new ArrayList<>();
  Date startDate = new Date();
  Date endDate = new Date();
  String desc;
  /**
   * Kept alongside id with a deprecated getter and setter; toString prints id, not this field.
   */
  @Deprecated
  String tripId;


  public List<String> getDeletedShooterMacs() {
    return deletedShooterMacs;
  }

  public String getDesc() {
    return desc;
  }


  public Date getEndDate() {
    return endDate;
  }

  public String getFirebaseGroupKey() {
    return firebaseGroupKey;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getOwnerMac() {
    return ownerMac;
  }

  public Date getStartDate() {
    return startDate;
  }
  @Deprecated
  public String getTripId() {
    return tripId;
  }
  public List<String> getTripShooters() {
    return tripShooters;
  }
  public Long getVersion() {
    return version;
  }

  /**
   * Ignores null so the removed list stays non-null; setTripShooters has no such guard and stores
   * null as given.
   */
  public void setDeletedShooterMacs(final List<String> deletedShooterMacs) {
    if (deletedShooterMacs != null) {
      this.deletedShooterMacs = deletedShooterMacs;
    }
  }
  public void setDesc(String desc) {
    this.desc = desc;
  }
  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }
  public void setFirebaseGroupKey(String firebaseGroupKey) {
    this.firebaseGroupKey = firebaseGroupKey;
  }

  public void setId(String id) {
    this.id = id;
  }
  public void setName(String name) {
    this.name = name;
  }
  public void setOwnerMac(String ownerMac) {
    this.ownerMac = ownerMac;
  }
  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }
  @Deprecated
  public void setTripId(String tripId) {
    this.tripId = tripId;
  }
  public void setTripShooters(List<String> tripShooterIds) {
    this.tripShooters = tripShooterIds;
  }

  public void setVersion(final Long version) {
    this.version = version;
  }

  @Override
  public String toString(){
    // Prints e.g. "t1, Beach, v3"; an unset version prints as "vnull".
    return id +", "+name+", v"+ version;
  }
}
