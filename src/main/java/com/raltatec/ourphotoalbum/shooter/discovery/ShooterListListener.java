/*
 * Handles a successful details lookup. An empty list reports the original shooter as EMPTY;
 * otherwise every returned entry is mapped into a new Shooter, cached in NearbyShooterRepository
 * and reported as FOUND.
 */
package com.raltatec.ourphotoalbum.shooter.discovery;

import com.android.volley.Response;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.ShooterBO;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup.LookupCallback;
import com.raltatec.ourphotoalbum.shooter.mapping.ShooterMapper;

import java.util.List;

final class ShooterListListener implements Response.Listener<List<ShooterBO>> {

    private final LookupCallback callback;
    private final Shooter shooter;

    ShooterListListener(final LookupCallback callback, final Shooter shooter) {
        this.callback = callback;
        this.shooter = shooter;
    }

    @Override
    public void onResponse(final List<ShooterBO> response) {
        final List<ShooterBO> shooterInfos = response;
        if (shooterInfos.isEmpty()) {
            this.callback.onResult(this.shooter, LookupCallback.LookupStatus.EMPTY);
        } else {
            // The callback fires once per entry, with the new Shooter objects rather than the one
            // the lookup started from, so a single lookup may yield several FOUND results.
            for (final ShooterBO shooterBO : shooterInfos) {
                final Shooter shooter = new Shooter();
                ShooterMapper.copyToShooter(shooterBO, shooter);

                NearbyShooterRepository.getInstance().cacheFromShooter(shooter);

                this.callback.onResult(shooter, LookupCallback.LookupStatus.FOUND);
            }
        }
    }
}
