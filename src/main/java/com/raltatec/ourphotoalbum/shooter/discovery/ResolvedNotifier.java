/*
 * Runnable that reports a shooter to a lookup callback with the FOUND status. ShooterLookup posts
 * it to the main looper after filling the shooter from a cached nearby row, so the result arrives
 * later on the main thread.
 */
package com.raltatec.ourphotoalbum.shooter.discovery;

import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup.LookupCallback;

final class ResolvedNotifier implements Runnable {

    private final Shooter shooter;
    private final LookupCallback callback;

    private ResolvedNotifier(final LookupCallback callback, final Shooter shooter) {
        this.callback = callback;
        this.shooter = shooter;
    }

    public static Runnable create(final LookupCallback callback, final Shooter shooter) {
        return new ResolvedNotifier(callback, shooter);
    }

    @Override public void run() {
        this.callback.onResult(this.shooter, LookupCallback.LookupStatus.FOUND);
    }
}
