/*
 * Defers a call to AddParticipantsFragment.removeContactShooter; the fragment and shooter are
 * fixed when create is called, so later changes to the caller's variables do not change which
 * shooter is passed.
 */
package com.raltatec.ourphotoalbum.ui.trips.create;

import com.raltatec.ourphotoalbum.db.model.Shooter;

final class ShooterDelegateRunnable implements Runnable {
  private final AddParticipantsFragment owner;
  private final Shooter shooter;

  private ShooterDelegateRunnable(AddParticipantsFragment owner, Shooter shooter) {
    this.owner = owner;
    this.shooter = shooter;
  }

  public static Runnable create(AddParticipantsFragment owner, Shooter shooter) {
    return new ShooterDelegateRunnable(owner, shooter);
  }

  @Override
  public final void run() {
    owner.removeContactShooter(shooter);
  }
}
