/*
 * Process-wide store of nearby shooters, backed by a NearbyShooterDao obtained once when the
 * singleton is built. recordSighting saves or refreshes a row, keeps the ShooterService copy's
 * sync id in step when a newer sighting brings a new key, and announces the device on the event
 * bus. findOrFetch serves a cached row or rebuilds one from ShooterService, and cacheFromShooter
 * stores backend lookup results without marking them as seen.
 */
package com.raltatec.ourphotoalbum.shooter.discovery;

import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.AppDatabase;
import com.raltatec.ourphotoalbum.db.dao.NearbyShooterDao;
import com.raltatec.ourphotoalbum.db.model.NearbyShooter;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.shooter.ShooterHolder;
import com.raltatec.ourphotoalbum.shooter.ShooterService;

import java.util.Objects;

public final class NearbyShooterRepository {

    private static final NearbyShooterRepository INSTANCE = new NearbyShooterRepository();
    public NearbyShooterDao dao;

    private NearbyShooterRepository() {
        this.dao = AppDatabase.getInstance().nearbyShooterDao();
    }

    public static NearbyShooterRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Converts the sighting into a Shooter, with the public key as the sync id and the row id as
     * the MAC address, and publishes it as SHOOTER_DISCOVERED inside a ShooterHolder.
     */
    private static void publishDiscovery(final NearbyShooter shooter) {
        final Shooter s = new Shooter();
        s.setSyncthingId(shooter.publicKey);
        s.setName(shooter.name);
        s.setMacAddr(shooter.id);
        s.setWifiDeviceName(shooter.deviceName);
        s.setVersion(shooter.version);

        final ShooterHolder shooterHolder = new ShooterHolder(s);
        EventBusProvider.getInstance().publish("SHOOTER_DISCOVERED", shooterHolder);
    }

    /**
     * A cached row counts as a fresh sighting. Without one, a known shooter that has a sync id is
     * recorded through recordSighting; null means the id is unknown or has no sync id.
     */
    public NearbyShooter findOrFetch(final String id) {
        final NearbyShooter nearbyShooter = this.dao.findOneById(id);
        if (nearbyShooter != null) {
            nearbyShooter.lastSeen = System.currentTimeMillis();
            dao.update(nearbyShooter);
            publishDiscovery(nearbyShooter);
            return nearbyShooter;
        }
        final ShooterService shooterService = new ServiceLocator().getImageRepository();
        final Shooter existing = shooterService.findByMac(id);
        if (existing != null && existing.getSyncthingId() != null) {
            return recordSighting(id, existing.getSyncthingId(), existing.getDisplayName(),
                    existing.getWifiDeviceName(), existing.getVersion());
        }
        return null;
    }

    public NearbyShooter recordSighting(final String id, final String publicKey, final String name,
            final String deviceName, final long version) {
        final NearbyShooter nearbyShooter = new NearbyShooter(id, publicKey, name, deviceName,
                version, System.currentTimeMillis());

        final NearbyShooter existing = this.dao.findOneById(id);
        // A row is rewritten only for an unseen id or a strictly higher version: with stored
        // version 5, an incoming 5 only refreshes lastSeen and an incoming 6 replaces the row.
        if (existing == null || version > existing.version) {
            this.dao.insertAll(nearbyShooter);
            // The ShooterService copy is touched only when the key is new or changed and its sync
            // id differs, so an ordinary sighting causes no merge.
            if (nearbyShooter.publicKey != null && (existing == null || !Objects.equals(nearbyShooter.publicKey, existing.publicKey))) {
                final ShooterService shooterService = new ServiceLocator().getImageRepository();
                final Shooter s = shooterService.findByMac(nearbyShooter.id);
                if (s != null && !Objects.equals(nearbyShooter.publicKey, s.getSyncthingId())) {
                    s.setSyncthingId(nearbyShooter.publicKey);
                    s.setVersion(nearbyShooter.version);
                    new ServiceLocator().getImageRepository().mergeShooter(s, s.getMacAddr());
                }
            }
        } else {
            existing.lastSeen = nearbyShooter.lastSeen;
            this.dao.update(existing);
        }

        // The incoming sighting is published and returned even when the stored row was kept, so
        // listeners see the advertised values, not the stored ones.
        publishDiscovery(nearbyShooter);
        return nearbyShooter;
    }

    public void cacheFromShooter(final Shooter shooter) {
        if (shooter.getSyncthingId() == null) {
            return;
        }
        // lastSeen 0 marks a row learned from a lookup rather than seen nearby.
        final NearbyShooter nearbyShooter = new NearbyShooter(shooter.getMacAddr(), shooter.getSyncthingId(), shooter.getName(),
                shooter.getWifiDeviceName(), shooter.getVersion(), 0);
        final NearbyShooter existing = this.dao.findOneById(nearbyShooter.id);
        if (existing == null) {
            this.dao.insertAll(nearbyShooter);
        } else if (shooter.getVersion() > existing.version) {
            nearbyShooter.lastSeen = existing.lastSeen;
            this.dao.update(nearbyShooter);
        }
    }

    public NearbyShooter findById(final String id) {
        return this.dao.findOneById(id);
    }

}
