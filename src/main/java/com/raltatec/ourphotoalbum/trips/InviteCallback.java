/*
 * Lookup callback for InstallReferrerJob. After a shooter lookup it accepts the invite if the
 * owner is now known, otherwise it clears the shared success flag, and in both cases it releases
 * the job's latch.
 */
package com.raltatec.ourphotoalbum.trips;

import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup;
import com.raltatec.ourphotoalbum.ui.invite.TripInvite;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

final class InviteCallback implements ShooterLookup.LookupCallback {
    private final TripInvite inviteLink;
    private final AtomicBoolean success;
    private final CountDownLatch done;

    InviteCallback(TripInvite inviteLink, AtomicBoolean success, CountDownLatch done) {
        this.inviteLink = inviteLink;
        this.success = success;
        this.done = done;
    }

    @Override
    public final void onResult(Shooter shooterFound, int status) {
        // The found shooter and status are not read; the outcome depends only on whether the
        // invite now knows its owner.
        if (inviteLink.isOwnerKnown()) {
            inviteLink.accept();
        } else {
            success.set(false);
        }
        done.countDown();
    }
}
