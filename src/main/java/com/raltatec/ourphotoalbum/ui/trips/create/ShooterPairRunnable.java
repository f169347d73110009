package com.raltatec.ourphotoalbum.ui.trips.create;

import com.raltatec.ourphotoalbum.db.model.Shooter;

/**
 * Defers AddParticipantsFragment.pairShooters, capturing the fragment and both shooters when the
 * runnable is created rather than when it runs.
 */
final class ShooterPairRunnable implements Runnable {
  private final AddParticipantsFragment owner;
  private final Shooter shooter;
  private final Shooter otherShooter;

  private ShooterPairRunnable(
      AddParticipantsFragment owner, Shooter toggledShooter, Shooter toggledShooter1) {
    this.owner = owner;
    shooter = toggledShooter;
    otherShooter = toggledShooter1;
  }

  public static Runnable create(
      AddParticipantsFragment owner, Shooter shooter, Shooter otherShooter) {
    return new ShooterPairRunnable(owner, shooter, otherShooter);
  }

  @Override
  public final void run() {
    owner.insertNearbyShooter(shooter, otherShooter);
  }
}
