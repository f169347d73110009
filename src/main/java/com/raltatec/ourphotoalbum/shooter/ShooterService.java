/*
 * Contract for finding, creating, merging, counting and listing shooters keyed by a mac-style
 * identity, and for setting their proximity labels. ShooterServiceImpl returns true from
 * mergeShooter only when it accepts the incoming data as newer or new.
 */
package com.raltatec.ourphotoalbum.shooter;

import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.TripBO;

import java.util.List;

public interface ShooterService {

    Shooter getCurrentShooter();

    Shooter findByMac(String id);

    void refreshTripShooters(TripBO tripBO);

    void updateProximityStatuses(List<Shooter> shooters);

    boolean mergeShooter(Shooter shooter, String sender);

    List<Shooter> getAllShooters();

    void ensureShooter(String identity);

    long count();
}
