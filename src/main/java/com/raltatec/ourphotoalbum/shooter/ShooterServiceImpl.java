/*
 * Manages shooter records in ShooterDBService and uses a version number as the newer-wins rule
 * when merging incoming shooter data. It builds the local device's shooter on first use. It also
 * makes placeholder records for unknown identities. Both of these paths store through
 * mergeShooter. An accepted merge renames per-trip alias directories, publishes a create or update
 * event, notifies trip members and sends a shooter message. Listing sets each shooter's proximity
 * label from its Wi-Fi Direct priority, and a peer the sync manager already knows is forced to
 * "Connected".
 */
package com.raltatec.ourphotoalbum.shooter;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.fs.aliasing.AliasSource;
import com.raltatec.ourphotoalbum.android.fs.aliasing.inf.AliasRepository;
import com.raltatec.ourphotoalbum.android.fs.aliasing.inf.LocalAlias;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.model.NearbyShooter;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.TripShooter;
import com.raltatec.ourphotoalbum.db.service.ShooterDBService;
import com.raltatec.ourphotoalbum.db.service.TripDBService;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ItemAction;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.share.notifier.ShareNotifier;
import com.raltatec.ourphotoalbum.shooter.discovery.NearbyShooterRepository;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.ourphotoalbum.trips.TripService;
import com.raltatec.ourphotoalbum.wifid.WifiDirectManager;
import com.raltatec.photor.sync.model.Device;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class ShooterServiceImpl implements ShooterService {

    /**
     * Indexed by the status from WifiDirectManager.priorityOf, so 0 is "Connected" and 5 is
     * "Searching". A status outside 0..5 throws ArrayIndexOutOfBoundsException in
     * updateProximityStatuses.
     */
    public static final String[] proximityLabels = {
            "Connected",
            "Invited",
            "Failed",
            "Available",
            "Unavailable",
            "Searching"};
    private final ShooterDBService shooterDBService;
    public final TripDBService tripDBService;

    private DaoSession daoSession;
    private AliasRepository aliasing;
    private ShareNotifier shareManager;

    public ShooterServiceImpl(DaoSession session) {
        this.daoSession = session;
        this.shooterDBService = new ShooterDBService(session);
        this.tripDBService = new TripDBService(session);
        this.aliasing = AliasSource.ShooterAliasing.getRepository();
        this.shareManager = ComponentProvider.getShareRepository();
    }

    public static boolean isLocalShooter(Shooter shooter) {
        return shooter.getMacAddr().equals(DeviceIds.getDeviceId());
    }

    /**
     * Collects the generated id of each trip that the shooter is linked to. A null shooter or a
     * null link list gives an empty list, so mergeShooter can pass a null record here.
     */
    private static List<String> getTripIds(Shooter shooter) {
        List<String> tripIds = new ArrayList<>();
        if (shooter == null || shooter.getTripShooters() == null) {
            return tripIds;
        }

        for (TripShooter ts : shooter.getTripShooters()) {
            tripIds.add(ts.getTrip().getGeneratedId());
        }
        return tripIds;
    }

    /**
     * Takes the first four characters and turns colons into underscores, for example "a1:b2:c3"
     * becomes "a1_b". Input shorter than four characters throws StringIndexOutOfBoundsException.
     */
    public static String macPrefix(String macAddr) {
        return macAddr.substring(0, 4).replace(':', '_');
    }

    @Override
    public final Shooter getCurrentShooter() {
        String macAddr = DeviceIds.getDeviceId();

        // Looks up the record for this device's id. A new record is built from the SyncManager
        // device only when none is stored.
        Shooter me = shooterDBService.findByMac(macAddr);

        if(me == null) {
            Device device = SyncManager.getInstance().device;

            me = new Shooter();
            me.setName(device.getName());
            me.setMacAddr(device.getId());
            me.setWifiDeviceName(Build.MODEL);
            me.setSyncthingId(device.getPublicKey());
            // A current-time version makes the new record newer than any stored copy under
            // mergeShooter's version rule.
            me.setVersion((new Date()).getTime());
            me.setRegistrationToken(FirebaseInstanceId.getInstance().getToken());

            LocalAlias alias = aliasing.findById(me.getMacAddr());

            // The alias is copied onto me only when one already exists. Otherwise a unique alias
            // is created in the repository, and me keeps none during this call.
            if(alias == null) {
                aliasing.createUniqueAlias(me.getMacAddr(), me.getName());
            } else {
                me.setAlias(alias.getAlias());
            }

            // The sender is this device's own id, so the remote-sender check in mergeShooter does
            // not skip the store.
            mergeShooter(me, DeviceIds.getDeviceId());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("com.raltatec.pref.shooter.mecreated", true).apply();
        } else {
            // Store the registration token if the existing entry has none yet
            if(me.getRegistrationToken() == null) {
                String registrationToken = FirebaseInstanceId.getInstance().getToken();
                if(registrationToken != null) {
                    me.setRegistrationToken(registrationToken);
                    // Raising the version makes this record newer than copies that still carry the
                    // old version.
                    me.setVersion(new Date().getTime());
                    shooterDBService.update(me);

                    EventBusProvider.getInstance().publish(macAddr, ItemAction.update);
                }
            }
        }

        return me;
    }

    @Override
    public final Shooter findByMac(String id) {
        return this.shooterDBService.findByMac(id);
    }

    @Override
    public final void refreshTripShooters(TripBO tripBO) {
        // For each member identity, ensureShooter creates a record only if none is stored.
        for(String shooterMac : tripBO.getTripShooters()) {
            ensureShooter(shooterMac);
        }
    }

    @Override
    public final void updateProximityStatuses(List<Shooter> masterList) {
        // Each shooter's proximityStatus is changed in place. For example, a priority of 3
        // ("Available") becomes 0 ("Connected") when the peer's address is already known to
        // SyncManager.
        for (Shooter shooter : masterList) {
            int status = WifiDirectManager.getInstance().priorityOf(shooter.getMacAddr());
            if (status != 0) {
                if (SyncManager.getInstance().peerAddresses.getDeviceIds().contains(shooter.getMacAddr())) {
                    status = 0;
                }
            }

            shooter.proximityStatus = proximityLabels[status];
        }
    }

    @Override
    public final boolean mergeShooter(Shooter shooter, String sender) {
        boolean wasChanged = false;

        Shooter existingShooter = shooterDBService.findByMac(shooter.getMacAddr());

        // Equal versions do not count as newer, so an incoming record with the same version is
        // rejected except for the alias update below.
        if(existingShooter == null || existingShooter.getVersion() < shooter.getVersion()) {
            wasChanged = true;
        }

        // Update the stored alias when the stored shooter is not older but the alias differs
        if (!wasChanged && !Objects.equals(shooter.getAlias(), existingShooter.getAlias())) {
            // Reaching this point means existingShooter is non-null, because a null record would
            // have set wasChanged.
            existingShooter.setAlias(shooter.getAlias());
            shooterDBService.update(existingShooter);

            List<String> tripIds = getTripIds(existingShooter);
            TripDirectories.renameShooterAliases(shooter.getMacAddr(), shooter.getDisplayName(), tripIds);

            TripService tripService = (new ServiceLocator()).getContactRepository();
            for(String id : tripIds) {
                TripBO tripBO = tripService.getTrip(id);
                if(tripBO != null) {
                    this.shareManager.notifyShooters(id, tripBO.getTripShooters());
                }
            }
        }

        // An alias-only update still returns false.
        if(!wasChanged) {
            return false;
        }

        FileDetails.forShooter(shooter.getMacAddr()).clearDeleted();

        Shooter existing;
        // When a remote sender sends data about this device's own shooter, nothing is stored.
        // existing stays null, so the event below is a create and no trip ids are found.
        if(sender != null && !DeviceIds.getDeviceId().equals(sender) && DeviceIds.getDeviceId().equals(shooter.getMacAddr())) {
            existing = null;
        } else {
            existing = this.shooterDBService.findByMac(shooter.getMacAddr());
            if (existing == null) {
                // A brand-new shooter leaves existing null, so the renames and trip notifications
                // below get an empty trip list.
                this.shooterDBService.add(shooter);
            } else {
                // Null or empty incoming fields never erase stored values. Only present values
                // overwrite them.
                if (shooter.getAlias() != null && !shooter.getAlias().isEmpty()) {
                    existing.setAlias(shooter.getAlias());
                }

                // The stored version only moves forward.
                if (shooter.getVersion() > existing.getVersion()) {
                    existing.setVersion(shooter.getVersion());
                }

                if (shooter.getSyncthingId() != null) {
                    existing.setSyncthingId(shooter.getSyncthingId());
                }

                if (shooter.getName() != null) {
                    existing.setName(shooter.getName());
                }

                if (shooter.getWifiDeviceName() != null) {
                    existing.setWifiDeviceName(shooter.getWifiDeviceName());
                }

                this.shooterDBService.update(existing);
            }
        }

        List<String> tripIds = getTripIds(existing);
        TripDirectories.renameShooterAliases(shooter.getMacAddr(), shooter.getDisplayName(), tripIds);

        // Subscribers get create when no stored record was found before, and update otherwise.
        ItemAction action = existing == null ? ItemAction.create : ItemAction.update;
        EventBusProvider.getInstance().publish(shooter.getMacAddr(), action);

        TripService tripService = (new ServiceLocator()).getContactRepository();
        for(String id : tripIds) {
            TripBO tripBO = tripService.getTrip(id);
            if(tripBO != null) {
                this.shareManager.notifyShooters(id, tripBO.getTripShooters());
            }
        }

        this.shareManager.sendShooterMessage(shooter, existing, sender);

        // A shooter seen for the first time is marked offline in the tracker.
        if (existing == null) {
            ComponentProvider.getTracker().tracker.setOnline(shooter.getMacAddr(), false);
        }

        StringBuilder logBuilder = new StringBuilder("Added new shooter: ");
        logBuilder.append(shooter.getMacAddr())
                .append(" >> ").append(shooter.getName())
                .append(" >> ").append(shooter.getAlias());

        return true;
    }

    @Override
    public final List<Shooter> getAllShooters() {
        // Proximity labels are filled in on the fetched list before it is returned.
        List<Shooter> masterList = this.shooterDBService.fetchMasterList();
        this.updateProximityStatuses(masterList);
        return masterList;
    }

    @Override
    public final void ensureShooter(String identity) {
        // Does nothing when a record already exists for this identity.
        if(findByMac(identity) == null) {
            NearbyShooterRepository nearbyRepo = NearbyShooterRepository.getInstance();
            Shooter newShooter = null;

            NearbyShooter match = nearbyRepo.findById(identity);

            if(match != null) {
                // A match in the nearby cache is used as is, and no lookup is made.
                newShooter = match.toShooter();
            } else {
                newShooter = new Shooter();
                newShooter.setMacAddr(identity);

                if(DeviceIds.getDeviceId().equals(identity)) {
                    newShooter.setName(DeviceIds.getWifiName());
                    newShooter.setSyncthingId(AppConfig.syncthingId);
                    // The local device gets its Wi-Fi name, its syncthing id and a current-time
                    // version.
                    newShooter.setVersion(new Date().getTime());
                } else {
                    newShooter.setName(macPrefix(identity));
                    // Version -1 lets any looked-up record with a version of 0 or more replace
                    // this placeholder in mergeShooter.
                    newShooter.setVersion(-1);
                }

                // The found shooter is merged with a null sender only when the lookup reports
                // FOUND.
                ShooterLookup.lookup(newShooter, (shooter, status) -> {
                    if(status == ShooterLookup.LookupCallback.LookupStatus.FOUND) {
                        mergeShooter(shooter, null);
                    }
                });
            }

            // No record exists at the check above, so this placeholder or nearby copy is stored
            // unless a record was stored in between.
            mergeShooter(newShooter, null);
        }
    }

    @Override
    public final long count() {
        return shooterDBService.count();
    }
}
