/*
 * Handles a request from another device to join a trip. The request is accepted only when this
 * device owns the trip, and the requester is neither a current member nor a deleted one. A
 * requester with a stored, versioned shooter record is added at once and the owner is notified.
 * Any other requester is handed to TripJoinJob.
 */
package com.raltatec.ourphotoalbum.tripnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.trips.TripJoinJob;
import com.raltatec.ourphotoalbum.model.TripBO;

public final class JoinRequestHandler {
  
  public static void handleJoinRequest(String from, String tripId) {
    ServiceLocator serviceLocator = new ServiceLocator();
    TripBO trip = serviceLocator.getContactRepository().getTrip(tripId);
    // matchesMyMac on the trip id is the ownership check. Every rejection reason, including an
    // unknown trip, is logged with the same message.
    boolean matchesMyMac = DeviceIds.matchesMyMac(tripId);
    if (!matchesMyMac || trip == null 
        || trip.getDeletedShooterMacs().contains(from)
        || trip.getTripShooters().contains(from)) {
      Log.e("TRIP_ADD", "Error while handling join request from: " + from
          + " in trip: " + tripId);
      return;
    }
    
    Shooter shooter = serviceLocator.getImageRepository().findByMac(from);
    // A requester counts as known only when a shooter record exists and its version is above 0. A
    // missing record or version 0 sends the request to TripJoinJob.scheduleTripJoin instead.
    boolean foundMember = shooter != null && shooter.getVersion() > 0;
    if (foundMember) {
      trip.getTripShooters().add(from);
      // Each accepted member raises the trip version by one before the trip is saved under its
      // owner MAC. For example, version 4 becomes 5.
      trip.setVersion(trip.getVersion() + 1);
      serviceLocator.getContactRepository().saveTrip(trip, trip.getOwnerMac());
      Intent intent = new Intent(AppConfig.app, AlbumGridActivity.class)
                .putExtra("generated trip id", trip.getId())
                .setAction(AlbumGridActivity.class.getName()+"."+trip.getId());
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(AppConfig.app);
      // Request code 0 with no flags reuses any existing equal PendingIntent. Because the action
      // carries the trip id, intents for different trips stay apart.
      PendingIntent pendingIntent = stackBuilder.addNextIntentWithParentStack(intent).getPendingIntent(0, 0);
      Spanned text = Html.fromHtml(
          AppConfig.app.getString(R.string.trip_join_request, 
              shooter.getDisplayName(),
              trip.getName()));
      Notification notification =
          AppUtils.buildNotification(AppConfig.app.getString(R.string.trip_share_title))
          .setContentText(text).setStyle(new NotificationCompat.BigTextStyle().bigText(text))
        .setContentIntent(pendingIntent)
        .build();
      NotificationManager notificationManager =
          (NotificationManager) AppConfig.app.getSystemService(Context.NOTIFICATION_SERVICE);
      // The tag is the trip id followed by the requester MAC, with id 108, so each requester of
      // each trip gets its own notification slot.
      notificationManager.notify(tripId + from, 108, notification);
    } else {
      TripJoinJob.scheduleTripJoin(from, tripId);
    }
  }

}
