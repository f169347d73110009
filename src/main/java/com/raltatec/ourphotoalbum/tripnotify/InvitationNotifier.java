/*
 * A shooter-lookup callback that posts an Android notification inviting the user to join a trip
 * once the lookup returns. The notification opens AcceptInvitationActivity and carries Accept and
 * Reject actions. When the invite comes from a current member, its link is first recorded in
 * TripInvite.pending and saved, so the pending state is on disk before the notification appears.
 */
package com.raltatec.ourphotoalbum.tripnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.Spanned;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup;
import com.raltatec.ourphotoalbum.ui.invite.AcceptInvitationActivity;
import com.raltatec.ourphotoalbum.ui.invite.TripInvite;

final class InvitationNotifier implements ShooterLookup.LookupCallback {
  private final TripInvite invitation;
  
  InvitationNotifier(TripInvite invite) {
    invitation = invite;
  }

  @Override
  public void onResult(Shooter shooter, int deviceListVersion) {
    // An invitation that is already resolved produces nothing, whatever the lookup result.
    if (invitation.isResolved()) {
      return;
    }
    // A notification is needed when the invite is from a member who was not removed, or else when
    // the invitation is not yet among the pending invite links. So a non-member invitation that is
    // already pending is not shown again.
    boolean needNotification = false;
    if (invitation.isMember() && !invitation.wasRemoved()) {
      needNotification = true;
    } else if (!TripInvite.pending.inviteLinks.containsKey(invitation)) {
      needNotification = true;
    }
    if (!needNotification) {
      return;
    }
    if (invitation.isMember() && !invitation.wasRemoved()) {
      // When links.add returns false the link is already known, so the map is left alone and
      // nothing is saved. The notification is still posted in that case.
      if (TripInvite.pending.links.add(invitation.getLink())) {
        TripInvite.pending.inviteLinks.put(invitation, invitation.getLink());
        TripInvite.pending.save();
        }
    }
    // The action ends with the invitation link, so content intents for different invitations stay
    // distinct even though all of them use request code 0.
    Intent intent = new Intent(AppConfig.app, AcceptInvitationActivity.class)
              .setData(Uri.parse(invitation.getLink()))
              .setAction(AcceptInvitationActivity.class.getName()+"."+invitation.getLink());
    NotificationManager notificationManager =
        (NotificationManager) AppConfig.app.getSystemService(Context.NOTIFICATION_SERVICE);
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(AppConfig.app);
    PendingIntent pendingIntent = stackBuilder.addNextIntentWithParentStack(intent).getPendingIntent(0, 0);
    Spanned text = Html.fromHtml(invitation.getRequestMessage());
    // The Accept and Reject intents differ from each other by action, and differ across
    // invitations by their data URI. As a result, FLAG_CANCEL_CURRENT replaces only an earlier
    // PendingIntent with the same link and action.
    PendingIntent openIntent = PendingIntent.getActivity(AppConfig.app,
      0, new Intent(AppConfig.app, AcceptInvitationActivity.class)
            .setData(Uri.parse(invitation.getLink()))
            .setAction("Accept"), 
           PendingIntent.FLAG_CANCEL_CURRENT);
    PendingIntent closeIntent = PendingIntent.getActivity(AppConfig.app,
        0, new Intent(AppConfig.app, AcceptInvitationActivity.class)
              .setData(Uri.parse(invitation.getLink()))
              .setAction("Reject"), 
             PendingIntent.FLAG_CANCEL_CURRENT);
    Notification notification =
        AppUtils.buildNotification(AppConfig.app.getString(R.string.trip_share_title)).setContentText(
        text).setStyle(new NotificationCompat.BigTextStyle().bigText(
            text)).setContentIntent(pendingIntent)
      .addAction(0, "Accept", openIntent).addAction(0, "Reject", closeIntent).build();
    new StringBuilder("Notifying for invitation: ").append(invitation);
    // The notify tag is the link and the id is 107, so each invitation gets its own slot, and
    // re-notifying the same link replaces its notification.
    notificationManager.notify(invitation.getLink(), 107, notification);
  }
}
