/*
 * Contract for trip notifications: notifying listed shooters of a trip, announcing an updated
 * trip, and sending trip-to-trip or shooter-to-shooter messages with a title, images or a
 * resource.
 */
package com.raltatec.ourphotoalbum.share.notifier;

import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.TripBO;

import java.util.List;

public interface ShareNotifier {

    void notifyShooters(String tripId, List<String> shooterIds);

    void notifyTripUpdated(TripBO trip);

    void sendTripMessage(TripBO trip, TripBO otherTrip, String title, String... images);

    void sendShooterMessage(Shooter trip, Shooter other, String resource);
}
