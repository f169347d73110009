package com.raltatec.ourphotoalbum.ui.trips.create;

import com.raltatec.ourphotoalbum.db.model.Shooter;

/**
 * Defers AddParticipantsFragment.insertNearbyShooter, capturing the fragment and both shooters
 * when the runnable is created rather than when it runs.
 */
final class ShooterPairRunnable implements Runnable {
  private final AddParticipantsFragment owner;
  private final Shooter contactShooter;
  private final Shooter nearbyShooter;

  private ShooterPairRunnable(
      AddParticipantsFragment owner, Shooter contactShooter, Shooter nearbyShooter) {
    this.owner = owner;
    this.contactShooter = contactShooter;
    this.nearbyShooter = nearbyShooter;
  }

  public static Runnable create(
      AddParticipantsFragment owner, Shooter contactShooter, Shooter nearbyShooter) {
    return new ShooterPairRunnable(owner, contactShooter, nearbyShooter);
  }

  @Override
  public final void run() {
    owner.insertNearbyShooter(contactShooter, nearbyShooter);
  }
}
