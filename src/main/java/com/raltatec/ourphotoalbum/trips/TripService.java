package com.raltatec.ourphotoalbum.trips;

import com.raltatec.ourphotoalbum.model.TripBO;

import java.util.List;

/**
 * Contract for listing, counting, saving, leaving and deleting trips, and for removing shooters
 * from them, all keyed by trip id.
 */
public interface TripService {

    List<TripBO> getTrips();

    void leaveTrip(String tripId);

    void removeShooter(String tripId, String shooterMac);

    boolean saveTrip(TripBO trip, String fromDeviceId);

    long getTripCount();

    void deleteTrip(String id);

    TripBO getTrip(String id);
}
