/*
 * Runs two maintenance passes over shooters, both under the same write lock, so they never overlap
 * on one instance. cleanseShooters publishes to TripShareService each stored shooter with a full
 * sync id that the sync engine does not yet know. importShooters reads shooter JSON files exposed
 * through alias entries and merges the shooters not yet stored. Both skip this device, log
 * per-item failures so one bad entry does not stop the pass, and report a count to Analytics only
 * when it is above zero.
 */
package com.raltatec.ourphotoalbum.shooter.discovery;

import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.aliasing.AliasSource;
import com.raltatec.ourphotoalbum.android.fs.aliasing.inf.AliasRepository;
import com.raltatec.ourphotoalbum.android.fs.aliasing.inf.LocalAlias;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.JsonFileUtil;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.ShooterBO;
import com.raltatec.ourphotoalbum.share.TripShareService;
import com.raltatec.ourphotoalbum.shooter.ShooterService;
import com.raltatec.ourphotoalbum.shooter.mapping.ShooterMapper;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Re-registers known shooter devices and imports shooters from aliased files.
 */
public final class ShooterMaintenance {

    /**
     * Only the write lock is taken, so both passes are fully serialized. The lock belongs to the
     * instance, so separate instances do not exclude each other.
     */
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Returns the number of shooters published in this pass.
     */
    public int cleanseShooters() {
        this.lock.writeLock().lock();

        int removed = 0;
        try {

            final ShooterService shooterService = new ServiceLocator().getImageRepository();

            final List<Shooter> allShooters = shooterService.getAllShooters();
            for (final Shooter allShooter : allShooters) {

                if (DeviceIds.getDeviceId().equals(allShooter.getMacAddr())) {
                    continue; // That's me
                }
                // Only shooters with a full-length sync id
                if (allShooter.getSyncthingId() != null && allShooter.getSyncthingId().length() > 63) {
                    try {
                        // The engine is looked up by the shooter's MAC address; a null result
                        // means the device is missing there.
                        if (SyncManager.getInstance().engine.getDevice(allShooter.getMacAddr()) == null) {
                            new StringBuilder("Adding missing device ").append(allShooter);
                            TripShareService.publishDevice(allShooter);
                            ++removed;
                        }
                    } catch (final Exception e) {
                        Log.e("DEV_DETAIL", "Error while cleansing shooter "
                                + allShooter, e);
                    }
                }
            }
            if (removed > 0) {
                Analytics.trackChanges("shooter_cleanse", removed);
            }
        } finally {
            // Unlocking in finally releases the lock even when ShooterService or Analytics throws.
            this.lock.writeLock().unlock();
        }

        return removed;
    }

    public int importShooters() {
        this.lock.writeLock().lock();

        try {
            // A one-element array serves as the mutable count that is returned from inside the
            // try.
            final int[] imported = {0};

            final AliasRepository aliasRepo = AliasSource.ShooterAliasing.getRepository();
            final ShooterService shooterService = new ServiceLocator().getImageRepository();
            for (final LocalAlias localAlias : aliasRepo.getAll()) {
                if (localAlias.getId().equals(DeviceIds.getDeviceId())) {
                    continue; // That's me
                }
                try {
                    final FileDetails shooterFileDetails = FileDetails.forShooter(localAlias.getId());
                    // A file is imported only when the alias resolves to a shooter file that is
                    // not marked deleted and exists on disk.
                    if (shooterFileDetails.type == FileDetails.FileType.SHOOTER && !shooterFileDetails.isDeleted()
                            && shooterFileDetails.getFile().exists()) {
                        final Shooter shooter = shooterService.findByMac(shooterFileDetails.shooterMac);
                        if (shooter == null) {
                            // No such shooter yet
                            final File shooterFile = shooterFileDetails.getFile();
                            new StringBuilder("Importing shooter ").append(shooterFileDetails.shooterMac);
                            final ShooterBO shooterBO = JsonFileUtil
                                    .readJsonFile(shooterFile, AppConfig.gson, ShooterBO.class);

                            final Shooter newShooter = new Shooter();
                            // The MAC comes from the file details and is set before the JSON
                            // fields are copied in.
                            newShooter.setMacAddr(shooterFileDetails.shooterMac);

                            ShooterMapper.copyToShooter(shooterBO, newShooter);
                            // Merged with null as the second argument, unlike recordSighting,
                            // which passes the shooter's MAC.
                            shooterService.mergeShooter(newShooter, null);
                            imported[0]++;
                        }
                    }
                } catch (final Exception e) {
                    // A failure to read or merge one file is logged, and the loop moves on to the
                    // next alias.
                    Log.e("DEV_DETAIL", "Error while importing shooter from "
                            + localAlias, e);
                }
            }
            if (imported[0] > 0) {
                Analytics.trackCount("shooter_import", imported[0]);
            }
            return imported[0];
        } finally {
            this.lock.writeLock().unlock();
        }

    }
}
