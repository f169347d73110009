/*
 * Converts between stored Trip records and TripBO transfer objects. toTripBO flattens the trip's
 * shooter links into MAC addresses and derives the owner MAC from the generated id. updateTrip
 * writes a TripBO onto an existing Trip: it copies the scalar fields, removes the shooters listed
 * as deleted, then adds the listed members that exist locally.
 */
package com.raltatec.ourphotoalbum.tripnotify;

import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.db.model.TripShooter;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.shooter.ShooterService;

import java.util.ArrayList;
import java.util.List;

public final class TripBOMapper {
  
  public static TripBO toTripBO(Trip trip) {
    TripBO tripBO = new TripBO();
    tripBO.setId(trip.getGeneratedId());
    tripBO.setName(trip.getName());
    tripBO.setDesc(trip.getDesc());
    tripBO.setVersion(trip.getVersion());
    tripBO.setFirebaseGroupKey(trip.getMessagingGroupKey());
    // The owner MAC is not stored separately; it is always derived from the generated trip id.
    tripBO.setOwnerMac(DeviceIds.toMacAddress(trip.getGeneratedId()));
    List<TripShooter> shooters = trip.getTripShooters();
    List<String> macs = new ArrayList<>();
    // Links whose shooter is null are skipped, so the MAC list can be shorter than the trip's link
    // list.
    for (TripShooter shooter : shooters) {
      if (shooter.getShooter() != null) {
        macs.add(shooter.getShooter().getMacAddr());
      }
    }
    tripBO.setTripShooters(macs);
    return tripBO;
  }
  
  public static void updateTrip(TripBO tripBO, Trip existing, ServiceLocator locator) {
    existing.setGeneratedId(tripBO.getId());
    existing.setName(tripBO.getName());
    existing.setDesc(tripBO.getDesc());
    existing.setStartDate(tripBO.getStartDate());
    existing.setEndDate(tripBO.getEndDate());
    // A null version is stored as 0; every other scalar field is copied as given, even when null.
    existing.setVersion(tripBO.getVersion() == null ? 0 : tripBO.getVersion());
    // remove shooters
    if (tripBO.getDeletedShooterMacs() != null 
        && !tripBO.getDeletedShooterMacs().isEmpty()) {
      List<Shooter> existingShooters = existing.getAllIntermediateShooters();
      for (Shooter shooter : existingShooters) {
        if (tripBO.getDeletedShooterMacs().contains(shooter.getMacAddr())) {
          existing.removeShooter(shooter);
          new StringBuilder("Removing trip shooter ").append(shooter.getName())
              .append(" from ").append(existing.getName());
        }
      }
    }
    // add shooters
    ShooterService shooterService = locator.getImageRepository();
    List<String> shooterMacs = tripBO.getTripShooters();
    if (tripBO.getTripShooters() != null) {
      for (String macAddress : shooterMacs) {
        // Member MACs with no local shooter record are skipped without any message.
        Shooter shooter = shooterService.findByMac(macAddress);
        if (shooter != null) {
          existing.addShooter(shooter);
        }
      }
    }
    // A null group key keeps the stored messaging key; only a non-null key replaces it.
    if (tripBO.getFirebaseGroupKey() != null) {
      existing.setMessagingGroupKey(tripBO.getFirebaseGroupKey());
      new StringBuilder("Group key updated for trip: ")
          .append(existing.getName()).append(", updating in DB");
    }
  }

}
