package com.raltatec.ourphotoalbum.ui.trips.create;

import com.raltatec.ourphotoalbum.db.model.Shooter;

/**
 * Defers AddParticipantsFragment.insertContactShooter; the fragment and shooter are captured when
 * create is called, not when run executes.
 */
final class ShooterToggleRunnable implements Runnable {
  private final AddParticipantsFragment owner;
  private final Shooter shooter;

  private ShooterToggleRunnable(AddParticipantsFragment owner, Shooter shooter) {
    this.owner = owner;
    this.shooter = shooter;
  }

  public static Runnable create(AddParticipantsFragment owner, Shooter shooter) {
    return new ShooterToggleRunnable(owner, shooter);
  }

  @Override
  public final void run() {
    owner.insertContactShooter(shooter);
  }
}
