/*
 * Reacts to local image events by working out which peers should receive a changed file and
 * handing it to SyncManager. scanFile parses the path into FileDetails and takes recipients from
 * the trip's shooters or from all known shooters. It then drops this device and either updates
 * peer shares for a file that exists or shares its folder when it does not. onEvent also schedules
 * trip send jobs for files this device shot directly in a trip shooter folder.
 */
package com.raltatec.ourphotoalbum.sync;

import android.util.Log;

import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.FileDetails.FileType;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.message.events.ImageEvent.ImageOperation;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.share.global.TripSendJob;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class SyncDispatcher implements EventBus.TypedSubscriber {

  /**
   * A non-null sub replaces the computed recipient set, and null derives recipients from the file
   * type. Returns the parsed FileDetails, whose type may have been changed to OTHER.
   */
  public static FileDetails scanFile(final String path, Collection<String> sub) {
    TripBO trip = null;
    FileDetails file = FileDetails.fromPath(path);
    // A trip id that no longer resolves to a stored trip turns the file into OTHER, so the switch
    // below never dereferences a null trip.
    if (file.tripId != null) {
      trip = new ServiceLocator().getContactRepository().getTrip(file.tripId);
      if (trip == null) {
        file.type = FileType.OTHER; // disable syncing, to avoid exceptions.
      }
    }
    // Files of type OTHER, or without a folder id or relative path, are only logged and returned
    // without contacting peers.
    if (file.type == FileType.OTHER || file.folderId == null || file.relativePath == null) {
      Log.e("ST_NOTIFY", "Received scan request non-ghumakkad file: " + path);
    } else {
      "Pushed for scan: ".concat(file.folderId).concat(" >> ").concat(file.relativePath);
      // id is the share key: the folder id, extended for trip files with the directory part of the
      // relative path.
      String id = file.folderId;
      Collection<String> recipients = sub;
      switch (file.type) {
        case TRIP_SHOOTER:
        case TRIP_SETTINGS:
          if (sub != null) {
            recipients = sub;
          } else {
            recipients = new HashSet<>(trip.getTripShooters().size());
            recipients.addAll(trip.getTripShooters());
          }
          String folder = file.relativePath;
          // Example: folder id "F" with relative path "a/b/img.jpg" gives id "F/a/b", while
          // "img.jpg" with no slash leaves id as "F".
          int lastIndexOf = folder.lastIndexOf('/');
          if (lastIndexOf >= 0) {
            folder = folder.substring(0, lastIndexOf);
            id = id + "/" + folder;
          }
          break;
        case SHOOTER:
          List<Shooter> shooters = new ServiceLocator().getImageRepository().getAllShooters();
          if (sub != null) {
            recipients = sub;
          } else {
            recipients = new HashSet<>(shooters.size());
            for (Shooter s : shooters) {
              recipients.add(s.getMacAddr());
            }
          }
          break;
        default:
          Log.e("ST_NOTIFY", "Unhandled type: " + file.type + ", of file: " + path);
      }

      // path is a file, if the sender is current device and it is a file,
      //    then it is okay, else given path may be a folder.
      recipients = new HashSet<>(recipients);
      // Working on the copy made just above leaves the caller's sub and the trip's shooter list
      // unchanged, and this device is never its own recipient.
      recipients.remove(DeviceIds.getDeviceId());
      // With no remote recipients, nothing is shared and no echo is sent.
      if (!recipients.isEmpty()) {
        File storeFile = new File(path);
        // An existing path is shared as a single-file entry under id, and a path that no longer
        // exists falls back to sharing the folder path from FileDetails.
        if (storeFile.exists()) {
          Map<String, Collection<String>> map = new HashMap<>(1);
          map.put(id, Collections.singletonList(path));

          SyncManager.getInstance().updatePeerShares(map, recipients);

          // send echo
          String dirThatChanged = null;
          // The echo is sent only when this device owns the trip or shot the file. Trip files push
          // the trip id and shooter-folder files push this device's id, each on a new thread
          // through PushTask.
          if (file.tripId != null && (DeviceIds.getDeviceId()
              .equals(file.tripOwnerMac) || DeviceIds.getDeviceId()
              .equals(file.shooterMac))) {
            dirThatChanged = file.tripId;
          } else if (file.type == FileType.SHOOTER && DeviceIds.getDeviceId().equals(file.shooterMac)) {
            dirThatChanged = DeviceIds.getDeviceId();
          }
          if (dirThatChanged != null) {
            new Thread(PushTask.forPath(dirThatChanged)).start();
          }
        } else {
          SyncManager.getInstance()
              .shareWithPeers(Collections.singleton(file.getFolderPath()), recipients);
        }
      }
    }

    return file;
  }

  @Override
  public void onEvent(String topic, Event message) {
    // Every event reaching this subscriber is cast to ImageEvent.
    ImageEvent event = (ImageEvent) message;
    // Events on the sync channel are skipped, so only changes arriving on other channels are
    // rescanned and dispatched.
    if (EventConstants.EventChannel.sync_event == event.channel) {
      return;
    }
    String path = event.path;
    FileDetails file = scanFile(path, null);
    ImageOperation event2 = event.operation;
    // Only files shot by this device and lying directly in the folder, with no separator in
    // relativePath, schedule trip jobs; nested files are only scanned.
    if (FileType.TRIP_SHOOTER == file.type
        && DeviceIds.getDeviceId().equals(file.shooterMac)
        && file.relativePath.indexOf(File.separatorChar) == -1) {
      // A new image is scheduled for sending and synced, and any other operation is treated as a
      // removal and marked synced by this device.
      if (event2 == ImageOperation.new_image) {
        TripSendJob.scheduleImageAdded(file.tripId, file.folderId, file.relativePath);
        SyncManager.getInstance().syncShooterFile(DeviceIds.getDeviceId(), file);
      } else {
        TripSendJob.scheduleImageRemoved(file.tripId, file.folderId, file.relativePath);
        SyncManager.getInstance().fileSync.markSyncedBy(DeviceIds.getDeviceId(), file.tripId, file.shooterMac, file.relativePath);
      }
    }
  }
}
