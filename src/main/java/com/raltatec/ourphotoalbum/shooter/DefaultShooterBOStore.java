/*
 * Turns ShooterBO objects into stored Shooter records and back, working through the image
 * repository from a new ServiceLocator on each call and through the nearby-shooter cache.
 * getShooter reads the record for this device's id. saveShooter hands off to updateShooter, which
 * merges into an existing record or builds a new one, then puts the result in the nearby cache
 * either way. saveBoolean passes an online flag to the tracker.
 */
package com.raltatec.ourphotoalbum.shooter;

import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.shooter.discovery.NearbyShooterRepository;
import com.raltatec.ourphotoalbum.shooter.mapping.ShooterMapper;
import com.raltatec.ourphotoalbum.model.ShooterBO;
import com.raltatec.ourphotoalbum.c.ShooterStorage;

public final class DefaultShooterBOStore implements ShooterStorage {

    @Override
    public final ShooterBO getShooter() {
        return ShooterMapper.toShooterBO((new ServiceLocator()).getImageRepository()
                .findByMac(DeviceIds.getDeviceId()));
    }

    @Override
    public final void saveShooter(String mac, ShooterBO shooter) {
        updateShooter(mac, shooter);
    }

    @Override
    public final void saveBoolean(String key, boolean value) {
        ComponentProvider.getTracker().tracker.setOnline(key, value);
    }

    @Override
    public final void updateShooter(String id, ShooterBO value) {
        Shooter shooter = (new ServiceLocator()).getImageRepository().findByMac(id);

        if (shooter != null) {
            ShooterMapper.copyToShooter(value, shooter);
            // The mac is set after copying, so the id argument replaces any mac that came from the
            // ShooterBO.
            shooter.setMacAddr(id);
            (new ServiceLocator()).getImageRepository().mergeShooter(shooter, id);

        } else {
            // When no record exists for this id, the shooter is built in memory only and is handed
            // to the nearby cache below without a merge call.
            shooter = new Shooter();
            ShooterMapper.copyToShooter(value, shooter);
            shooter.setMacAddr(id);
        }

        NearbyShooterRepository nearbyRepo = NearbyShooterRepository.getInstance();
        nearbyRepo.cacheFromShooter(shooter);
    }
}
