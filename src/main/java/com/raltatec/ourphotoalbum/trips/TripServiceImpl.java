/*
 * Stores trips and carries out the side effects of each change. Trips are kept as Trip entities
 * found by their generated id and returned as TripBO. Each save or delete publishes a TripAction
 * on the trip's event bus topic and calls the share notifier. saveTrip is the central path:
 * removeShooter ends in it, and it calls persistTrip to write to the database or deleteTrip when
 * this device has been removed. leaveTrip schedules a leave message and then deletes the local
 * copy. Version numbers decide whether an incoming TripBO replaces the stored one.
 */
package com.raltatec.ourphotoalbum.trips;

import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.android.utils.PhotoGrid;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.db.service.ShooterDBService;
import com.raltatec.ourphotoalbum.db.service.TripDBService;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.share.global.TripSendJob;
import com.raltatec.ourphotoalbum.share.notifier.ShareNotifier;
import com.raltatec.ourphotoalbum.shooter.ShooterService;
import com.raltatec.ourphotoalbum.tripnotify.TripBOMapper;
import com.raltatec.ourphotoalbum.ui.ComponentType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/** Responsible for all trip-interactions */
public class TripServiceImpl implements TripService {
    private final ShooterDBService shooterDbService;

    public final TripDBService tripDbService;

    private static final String TAG = TripServiceImpl.class.getSimpleName();

    private ShareNotifier shareService;

    /**
     * Both DB services share the session passed in here.
     */
    public TripServiceImpl(DaoSession session) {
        shooterDbService = new ShooterDBService(session);
        tripDbService = new TripDBService(session);
        // The share notifier is fetched once, when the service is built, and is not looked up
        // again on each call.
        this.shareService = ComponentProvider.getShareRepository();
    }

    /**
     * Writes a TripBO to the database and returns the trip as it was before the write, or null
     * when the row was created; saveTrip uses that null to choose between tripCreate and
     * tripUpdate.
     */
    private TripBO persistTrip(TripBO tripBO) {
        ShooterService shooterService = new ServiceLocator().getImageRepository();
        // Shooters are refreshed first, before the entity is looked up and mapped.
        shooterService.refreshTripShooters(tripBO);
        Trip trip = tripDbService.findByGeneratedId(tripBO.getId());
        TripBO previous = null;
        if (trip == null) {
            // New rows start with an empty name and description, live, and with start and end set
            // to now; the mapper then applies the business object's values.
            trip = new Trip();
            trip.setGeneratedId(tripBO.getId());
            trip.setName("");
            trip.setDesc("");
            Calendar calendar = Calendar.getInstance();
            trip.setStartDate(calendar.getTime());
            trip.setEndDate(calendar.getTime());
            trip.setLive(true);
            TripBOMapper.updateTrip(tripBO, trip, new ServiceLocator());
            tripDbService.addNewTrip(trip);
        } else {
            // The previous state is captured before the mapper changes the entity.
            previous = TripBOMapper.toTripBO(trip);
            TripBOMapper.updateTrip(tripBO, trip, new ServiceLocator());
            tripDbService.updateTrip(trip);
        }
        return previous;
    }

    /**
     * Lists media directly inside the trip's directories, without subfolders and capped by limit.
     * The welcome trip alone is sorted by file name.
     */
    public static List<MediaItem> listTripFiles(String id, Long limit) {
        PhotoGrid.Builder builder = PhotoGrid.builder()
                .withFolders(TripDirectories.getTripDirectories(id))
                .withoutSubfolders()
                .withLimit(limit);
        if (WelcomeTripManager.isWelcomeTrip(id)) {
            builder.withNameSort();
        }

        return builder.build(AppConfig.app).getItems();
    }

    @Override
    public final List<TripBO> getTrips() {
        List<Trip> trips = tripDbService.fetchTrips();
        List<TripBO> tripBOs = new ArrayList<>(trips.size());
        for (Trip trip : trips) {
            tripBOs.add(TripBOMapper.toTripBO(trip));
        }
        return tripBOs;
    }

    @Override
    public final void leaveTrip(String tripId) {
        TripBO trip = getTrip(tripId);
        if (trip != null) {
            // The leave message is scheduled first, then the local copy is deleted. An unknown
            // trip id does nothing.
            TripSendJob.scheduleTripLeave(tripId);
            deleteTrip(trip.getId());
            new StringBuilder()
                    .append("Left trip ").append(trip);
        }
    }

    @Override
    public final void removeShooter(String tripId, String shooterMac) {
        // Both the trip and the shooter must exist locally. Otherwise each missing one is logged
        // and nothing changes.
        TripBO tripBO = getTrip(tripId);
        Shooter shooter = shooterDbService.findByMac(shooterMac);
        if (tripBO == null || shooter == null) {
            if (tripBO == null) {
                Log.e(TAG ,"No such trip: " + tripId);
            }
            if (shooter == null) {
                Log.e(TAG, "No such shooter: " + shooterMac);
            }
        } else {
            // The MAC leaves the shooter list and is recorded in deletedShooterMacs. saveTrip
            // deletes the trip on any device whose device id appears in that list.
            tripBO.getTripShooters().remove(shooterMac);
            List<String> deletedShooters = tripBO.getDeletedShooterMacs();
            if (deletedShooters == null) {
                deletedShooters = new ArrayList<>();
                tripBO.setDeletedShooterMacs(deletedShooters);
            }
            deletedShooters.add(shooterMac);
            new StringBuilder()
                    .append("Removed shooter: ").append(shooterMac)
                    .append(" from trip: ").append(tripId);

            // The version is bumped only when the trip id matches this device's MAC. For example,
            // a trip at version 3 becomes 4, so saveTrip sees it as newer than the stored 3 and
            // writes it.
            if (DeviceIds.matchesMyMac(tripBO.getId())) {
                tripBO.setVersion(tripBO.getVersion()+1);
            }
            saveTrip(tripBO, DeviceIds.getDeviceId());
        }
    }

    @Override
    public final boolean saveTrip(TripBO tripBO, String fromDeviceId) {
        boolean persisted = false;
        TripBO previous = null;
        Trip trip = tripDbService.findByGeneratedId(tripBO.getId());
        // A trip counts as new when no row exists or the incoming version is higher. A stored 5
        // against an incoming 5 gives false, so the full save below is skipped.
        boolean newTrip = trip == null || (trip.getVersion() < tripBO.getVersion());
        // An equal or older trip whose non-null group key differs from the stored one still has
        // its key written and a trip message sent, without the full handling below.
        if (!newTrip && tripBO.getFirebaseGroupKey() != null &&
                !Objects.equals(tripBO.getFirebaseGroupKey(), trip.getMessagingGroupKey())) {
            new StringBuilder()
                    .append("Only group key updated for trip: ").append(tripBO.getName())
                    .append(", updating in DB");
            trip.setMessagingGroupKey(tripBO.getFirebaseGroupKey());
            previous = persistTrip(tripBO);
            shareService.sendTripMessage(tripBO, previous, null);
        }
        if (newTrip) {
            // If this device's id is listed among the removed shooters, the local copy is deleted
            // and the call still reports persisted.
            if (tripBO.getDeletedShooterMacs() != null &&
                    tripBO.getDeletedShooterMacs().contains(DeviceIds.getDeviceId())) {
                deleteTrip(tripBO.getId());
                persisted = true;
            } else {
                persisted = true;
                // Undoes the mark that deleteTrip sets with markDeleted.
                FileDetails.forTripSettings(tripBO.getId()).clearDeleted();
                // The database write is skipped only for a trip whose id matches this device's MAC
                // and that came from another device id. In that case previous stays null, so the
                // event below is tripCreate.
                if (fromDeviceId == null || DeviceIds.getDeviceId().equals(fromDeviceId) || !DeviceIds.matchesMyMac(tripBO.getId())) {
                    previous = persistTrip(tripBO);
                }
                // Applies name or shooter alias changes to the on-disk directories. A true result
                // means shooter directories were renamed, and the shooters are notified below.
                boolean shooterDirRename = TripDirectories.applyAliasChange(
                        tripBO.getId(), tripBO.getName(), tripBO.getTripShooters());
                TripAction event = previous == null ? TripAction.tripCreate : TripAction.tripUpdate;

                EventBusProvider.getInstance().publish(tripBO.getId(), event);

                if (shooterDirRename) {
                    shareService.notifyShooters(tripBO.getId(), tripBO.getTripShooters());
                }
                shareService.sendTripMessage(tripBO, previous, fromDeviceId);

                new StringBuilder()
                        .append("Added new trip: ").append(tripBO.getId())
                        .append(" >> ").append(tripBO.getName());

            }

        }
        // True whenever the trip counted as new, including the delete case. The group-key-only
        // path returns false.
        return persisted;
    }

    @Override
    public final long getTripCount() {
        return tripDbService.count();
    }

    @Override
    public final void deleteTrip(String tripId) {
        // An unknown id does nothing. The TripBO is built before the row is deleted so it can
        // still be passed to notifyTripUpdated afterwards.
        Trip trip = tripDbService.findByGeneratedId(tripId);
        if (trip != null) {
            TripBO tripBO = TripBOMapper.toTripBO(trip);
            // saveTrip clears this mark if the trip is saved again.
            FileDetails.forTripSettings(trip.getGeneratedId()).markDeleted();
            tripDbService.deleteTrip(trip.getId());
            // touches AutoImportManager so that its class is initialized
            Object autoImportManager = ComponentType.AutoImportManager.component;
            // Runs after the row is deleted. The cleaner only clears a target whose trip can no
            // longer be found, so the order matters.
            AutoImportCleaner.clearDeletedTripAutoImport();

            EventBusProvider.getInstance().publish(trip.getGeneratedId(), TripAction.tripDelete);
            new StringBuilder()
                    .append("Deleted trip ").append(trip);

            shareService.notifyTripUpdated(tripBO);

        }
    }

    @Override
    public final TripBO getTrip(String id) {
        Trip trip = tripDbService.findByGeneratedId(id);
        // Returns null for an unknown id; leaveTrip and removeShooter depend on that to do
        // nothing.
        return trip == null ? null : TripBOMapper.toTripBO(trip);
    }
}
