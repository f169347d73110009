/*
 * Reacts to events that arrive from other devices. Image events drive file sync, local deletion
 * and sync bookkeeping. Comment messages are stored and passed to CommentNotifier. Trip records
 * are either saved or turned into invitations. Status, notify and update events delete trips,
 * remove shooters, or forward join requests to JoinRequestHandler.
 */
package com.raltatec.ourphotoalbum.tripnotify;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.db.model.SyncFile;
import com.raltatec.ourphotoalbum.db.service.MessageDBService;
import com.raltatec.ourphotoalbum.c.EventHandler;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.trips.TripService;
import com.raltatec.ourphotoalbum.commentnotify.CommentNotifier;
import com.raltatec.ourphotoalbum.model.ImageEventBO;
import com.raltatec.ourphotoalbum.model.MessageBO;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.ourphotoalbum.ui.ComponentType;
import com.raltatec.ourphotoalbum.ui.invite.TripInvite;
import com.raltatec.ourphotoalbum.wifid.WifiDirectManager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Objects;

public final class RemoteEventHandler implements EventHandler {

  @Override
  public void onImageEvent(ImageEventBO eventBO) {
    // Image events sent by this device are ignored.
    if (DeviceIds.getDeviceId()
        .equals(eventBO.getFrom())) {
      return;
    }
    FileDetails details = 
        FileDetails.fromFolderAndPath(eventBO.getPholderId(), eventBO.getRelativePath());
    // Only paths that FileDetails places inside a trip shooter folder are handled; all others are
    // dropped.
    if (details.type != FileDetails.FileType.TRIP_SHOOTER) {
      return;
    }
    ServiceLocator serviceLocator = new ServiceLocator();
    TripBO trip = serviceLocator.getContactRepository().getTrip(details.tripId);
    // Type 0 registers the file for syncing from its owner. It then starts a Wi-Fi Direct sync
    // when the trip is known locally, and otherwise resets the Wi-Fi Direct manager.
    if (eventBO.getType() == 0) {
      SyncManager.getInstance().syncShooterFile(details.shooterMac, details);
      if (trip != null) {
        WifiDirectManager.getInstance().startSync(trip, 
            eventBO.getPholderId(), eventBO.getRelativePath());
      } else {
        WifiDirectManager.getInstance().reset();
      }
    } else if (eventBO.getType() == 2) {
      // Type 2 first takes the file's sync entry. It then deletes the local copy only when that
      // copy lies inside one of the shooter's directories and exists. A successful delete is
      // passed to PhotoFiles and published on the bus under the trip id.
      SyncManager.getInstance().fileSync.takeSyncFile(details.tripId, details.shooterMac,
          eventBO.getRelativePath());
      File file = resolveLocalFile(details);
      // The checks short-circuit, so delete runs only after both the containment and existence
      // checks pass. A relative path such as "../other/img.jpg" resolves outside the shooter
      // folders and is left untouched.
      if (isInShooterDirectory(details, file) && file.exists() && file.delete()) {
        new StringBuilder("Notified media scanner about delete of ")
        .append(file.toString());
        PhotoFiles.deleteFile(AppConfig.app, file.getAbsolutePath());
        EventBusProvider.getInstance().publish(
            details.tripId, ImageEvent.deleteImage(file.getAbsolutePath()));
      } else {
        new StringBuilder("Hard delete not successful: ")
        .append(file.getAbsolutePath());
      }
    } else if (eventBO.getType() == 3) {
      // Type 3 records the file against the asking device. A SyncFile that comes back with need
      // set may trigger the answer described in the existing comment below.
      SyncFile syncFile = SyncManager.getInstance().syncShooterFile(eventBO.getFrom(), details);
      // Answer the query when this device owns the file or holds a local copy of it
      if (syncFile != null && syncFile.need
          && (details.shooterMac.equals(DeviceIds.getDeviceId())
              || resolveLocalFile(details).exists())) {
        SyncManager.getInstance().syncShooterFile(DeviceIds.getDeviceId(), details);
      }
    } else if (eventBO.getType() == 1) {
      // Type 1 records that the sending device has synced this file.
      SyncManager.getInstance().fileSync.markSyncedBy(
          eventBO.getFrom(), details.tripId, details.shooterMac, details.relativePath);
    }
  }
  
  /**
   * Starts from the default path given by details.getFile(), then switches to the first existing
   * copy found under one of the shooter's directories. When no copy exists, the default is
   * returned, and that file may itself be missing.
   */
  private static File resolveLocalFile(FileDetails details) {
    File file = details.getFile();
    for (File dir : TripDirectories.getShooterDirectories(details.tripId, details.shooterMac)){
      File candidate = new File(dir, details.relativePath);
      if (isInside(dir, candidate) && candidate.exists()) {
        file = candidate;
        break;
      }
    }
    return file;
  }

  private static boolean isInShooterDirectory(FileDetails details, File file) {
    for (File dir : TripDirectories.getShooterDirectories(details.tripId, details.shooterMac)) {
      if (isInside(dir, file)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares canonical paths, so ".." segments are resolved before the prefix test. A separator is
   * appended to the base: "/x/trip" becomes "/x/trip/", so "/x/trip2/f" fails the test, and the
   * directory does not count as inside itself. An IOException counts as outside.
   */
  private static boolean isInside(File dir, File file) {
    try {
      String base = dir.getCanonicalPath();
      String path = file.getCanonicalPath();
      return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException ex) {
      return false;
    }
  }

  @Override
  public void onMessage(MessageBO msgBO) {
    // Messages whose actor is this device are skipped. Every other message is copied into a fresh
    // unread Message. Only messages not yet in the database are stored and passed on as a single
    // group of one.
    CommentNotifier commentNotifier = ComponentProvider.getCommentNotifier();
    if (!msgBO.getActorMac().equals(DeviceIds.getDeviceId())) {
      Message msg = new Message();
      msg.setRead(false);
      msg.setActionDate(msgBO.getActionDate());
      msg.setActorMac(msgBO.getActorMac());
      msg.setEntityName(msgBO.getEntityName());
      msg.setEntityOwnerMac(msgBO.getEntityOwnerMac());
      msg.setGeneratedTripId(msgBO.getGeneratedTripId());
      msg.setMessage(msgBO.getMessage());
      MessageDBService msgDb = new ServiceLocator().getMessageService();
      if (!msgDb.alreadyExists(msg)) {
        msgDb.add(msg);
        commentNotifier.notifyNewComments(Collections.singleton(Collections.singletonList(msg)));
      }
    }
  }

  @Override
  public void onTrip(TripBO tripBO) {
    ServiceLocator serviceLocator = new ServiceLocator();
    TripBO existingTrip = serviceLocator.getContactRepository().getTrip(tripBO.getId());
    // Because && binds tighter than ||, a trip is handled when it is known locally with a
    // different group key, or whenever this device does not own it. A known trip is overwritten
    // with the incoming record. An unknown trip becomes an invitation, unless this device is in
    // the trip's deleted list.
    if (existingTrip != null 
        && !Objects.equals(existingTrip.getFirebaseGroupKey(), tripBO.getFirebaseGroupKey())
        || !DeviceIds.getDeviceId().equals(tripBO.getOwnerMac())) {
      ServiceLocator locator = new ServiceLocator();
      if (locator.getContactRepository().getTrip(tripBO.getId()) != null) {
        locator.getContactRepository().saveTrip(tripBO, tripBO.getOwnerMac());
      } else {
        // create invitations
        Object ST = ComponentType.TripAddRequest.component;
        if (!tripBO.getDeletedShooterMacs().contains(DeviceIds.getDeviceId())) {
          TripInvite invite = new TripInvite(tripBO);
          invite.requestJoin(new InvitationNotifier(invite));
        }
      }
    }
    
  }

  @Override
  public void onStatus(String macAddress) {
    // Statuses that come from this device's own MAC are ignored. Otherwise the raw status string
    // is looked up as a trip id, and any trip found under it is deleted.
    if (!DeviceIds.getDeviceId().equals(DeviceIds.toMacAddress(macAddress))) {
      ServiceLocator serviceLocator = new ServiceLocator();
      TripService tripService = serviceLocator.getContactRepository();
      TripBO trip = tripService.getTrip(macAddress);
      if (trip != null) {
        tripService.deleteTrip(trip.getId());
      }
    }
  }
  
  @Override
  public void onNotify(String from, String tripId) {
    // Removes the sending shooter from the given trip.
    new ServiceLocator().getContactRepository().removeShooter(from, tripId);
  }

  @Override
  public void onUpdate(String tripId, String from) {
    Object component = ComponentType.TripAddRequest.component;
    // onUpdate receives the trip id first, but handleJoinRequest takes the sender first, so the
    // arguments are swapped here on purpose.
    JoinRequestHandler.handleJoinRequest(from, tripId);
  }

}
