/*
 * Imports comment messages from files into the message database and turns groups of new messages
 * into event-bus events and Android notifications. importMessages reads one JSON message per line,
 * stores only the messages not already present, and groups them by trip, owner and entity.
 * notifyNewComments takes such groups and publishes each one under the image's absolute path. It
 * posts a system notification only when the event's flag is still unset afterwards. loadThumbnail
 * supplies the notification's large icon, and addMessageLines supplies its inbox lines.
 */
package com.raltatec.ourphotoalbum.commentnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.service.MessageDBService;
import com.raltatec.ourphotoalbum.gallery.ImageRequests;
import com.raltatec.ourphotoalbum.gallery.fullscreen.FullscreenActivity;
import com.raltatec.ourphotoalbum.gallery.fullscreen.GroupChatActivity;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ItemsEvent;
import com.raltatec.ourphotoalbum.ui.LandingActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommentNotifier {
  
  /**
   * The map is keyed by absolute image path. notifyNewComments removes the entry for every group
   * whose trip directory resolves, before it checks whether the image exists.
   */
  public Map<String, Long> lastModifiedByPath = new HashMap<>();
  
  /**
   * Each list is one group for a single entity. Only its first message supplies the trip id,
   * entity name and owner MAC, so every message in a list must share these values. An empty list
   * fails on get(0).
   */
  public void notifyNewComments(Collection<List<Message>> newMsgCollections) {
    Context context = AppConfig.app;
    ServiceLocator serviceLocator = new ServiceLocator();
    for (List<Message> newMsgs : newMsgCollections) {
      Message msg = newMsgs.get(0);
      String tripId = msg.getGeneratedTripId();
      String imagePath = msg.getEntityName();
      String msgOwnerMac = msg.getEntityOwnerMac();
      File tripDir = TripDirectories.getTripDirectory(tripId, msgOwnerMac);
      // A group is skipped when this owner has no directory in the trip, or when the trip's first
      // directory entry is null.
      if (tripDir == null || TripDirectories.getTripDirectories(tripId).get(0) == null) {
        continue;
      }
      File imageFile = new File(tripDir.getAbsolutePath(), imagePath);
      lastModifiedByPath.remove(imageFile.getAbsolutePath());
      // An entity named "0" is the trip's group chat, which has no image file, so it is notified
      // even when the file is missing. Any other entity is notified only if its image file exists
      // on disk.
      boolean isGroupChat = imageFile.getName().equals("0");
      boolean shouldNotify = true;
      if (!imageFile.exists() && !isGroupChat){
        shouldNotify = false;
      }
      if (!shouldNotify) {
        continue;
      }
      ItemsEvent event = new ItemsEvent(newMsgs);
      EventBusProvider.getInstance().publish(imageFile.getAbsolutePath(), event);
      // Subscribers receive the event during publish. If none of them has set the flag, a
      // notification is built; otherwise the messages stay unannounced.
      if (!event.flag) {
        MessageDBService msgService = serviceLocator.getMessageService();
        List<Message> unreadMsgs = msgService.findByEntityUnread(tripId, msgOwnerMac, imagePath);
        String title = serviceLocator.getContactRepository().getTrip(tripId).getName()
            + " - New Comments";
        // The count comes from every unread message stored for this entity, not only this batch.
        // For example, 2 earlier unread messages plus 1 new one produce "3 new comments".
        String text = unreadMsgs.size() + " new comments";
        Bitmap thumb = loadThumbnail(context, imageFile);
        // The fixed id combined with the image path as the notify tag gives each image one
        // notification slot, so a later batch for the same image replaces the earlier
        // notification.
        int notificationId = 104;
        NotificationCompat.Builder builder = AppUtils.buildNotification(title)
            .setContentText(text)
            .setStyle(addMessageLines(serviceLocator, unreadMsgs,
                new NotificationCompat.InboxStyle().setBigContentTitle(text)))
            .setLargeIcon(thumb);
        Class<?> activityClazz = FullscreenActivity.class;
        if (isGroupChat) {
          activityClazz = GroupChatActivity.class;
        }
        // The back stack is the landing screen, then the trip's album grid, then the fullscreen or
        // group-chat screen, so pressing Back from the opened item returns through the album.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(AppConfig.app);
        stackBuilder.addNextIntent(new Intent(context, LandingActivity.class));
        stackBuilder.addNextIntent(new Intent(context, AlbumGridActivity.class)
            .putExtra("generated trip id", tripId));
        // The action includes the class name and image path, so the intents for different images
        // are not equal. Because of this, FLAG_UPDATE_CURRENT with the shared request code 104
        // does not overwrite another image's PendingIntent.
        stackBuilder.addNextIntent(new Intent(context, activityClazz)
                .putExtra("topic", tripId)
                .putExtra("imageFilePath", imageFile.getAbsolutePath())
                .putExtra("com.raltatec.ourphotoalbum.gallery.image_pager.OPEN_COMMENTS", true)
                .putExtra("com.raltatec.ourphotoalbum.gallery.CommentsList.SCROLL_TO_END", true)
                .setAction(activityClazz.getName()+"."+imageFile.getAbsolutePath()));
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification =
            builder.setContentIntent(pendingIntent).build();
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(imageFile.getAbsolutePath(), notificationId, notification);
      }
    }
  }
  
  /**
   * Requests a centre-cropped bitmap at the platform's notification large-icon size, skipping the
   * memory cache, and blocks the calling thread on get() until the load finishes. Any failure,
   * such as a group chat "0" path with no file behind it, falls back to the app launcher icon.
   */
  private static Bitmap loadThumbnail(Context context, File imageFile) {
    Bitmap bitmap = null;
    try {
      bitmap = ((ImageRequests) Glide.with(context)).asBitmap()
            .apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.centerCropTransform()).load(Uri.fromFile(imageFile)).submit(
                context.getResources().getDimensionPixelSize(
                    android.R.dimen.notification_large_icon_width),
                context.getResources().getDimensionPixelSize(
                    android.R.dimen.notification_large_icon_height)
                ).get();
    } catch (Exception ex) {
      new StringBuilder("Error while getting bitmap: ").append(ex.getMessage());
      bitmap = BitmapFactory.decodeResource(AppConfig.app.getResources(),
          R.drawable.ic_launcher);
    }
    return bitmap;
  }
  
  /**
   * Each unread message becomes one inbox line: the actor's display name in bold, a colon, then
   * the message text. When no shooter is found for the actor MAC, the line holds only the text.
   * The whole line is parsed as HTML, so any markup inside the message text is rendered too.
   */
  private static NotificationCompat.Style addMessageLines(ServiceLocator serviceLocator, List<Message> unreadMsgs,
      NotificationCompat.InboxStyle inboxStyle) {
    for (Message msg : unreadMsgs) {
      Shooter actor = serviceLocator.getImageRepository().findByMac(msg.getActorMac());
      StringBuilder txt = new StringBuilder();
      if (actor != null) {
        txt.append("<b>");
        txt.append(actor.getDisplayName()).append("</b>: ");
      }
      txt.append(msg.getMessage());
      inboxStyle.addLine(Html.fromHtml(txt.toString()));
    }
    return inboxStyle;
  }
  
  /**
   * Builds a message skeleton from a file path string. A string containing a colon returns null
   * without logging. A path that FileDetails does not classify as TRIP_SHOOTER is logged and also
   * returns null. Otherwise the owner MAC and trip id come from the FileDetails, and the entity
   * name is the last path segment; for example, "trip/shooter/img.jpg" gives "img.jpg".
   */
  public static Message parseMessage(String msgString) {
    Message msg = null;
    if (!msgString.contains(":")) {
          FileDetails details = FileDetails.fromPath(msgString);
          if(details.type != FileDetails.FileType.TRIP_SHOOTER) {
            Log.e("MSG_MAN", "Invalid image path: " + msgString);
            return null;
          }
          msg = new Message();
          msg.setEntityOwnerMac(details.shooterMac);
          msg.setGeneratedTripId(details.tripId);
          List<String> segments = Uri.parse(msgString).getPathSegments();
          msg.setEntityName(segments.get(segments.size() - 1));
        }
    return msg;
  }
  
  /**
   * Blank lines are skipped, and every other line must hold one JSON Message. A line that fails to
   * parse throws out of the loop, but messages already added from earlier lines stay stored.
   * Messages already in the database are skipped, so re-reading a file adds nothing new, and
   * treatAsOld becomes each stored message's read flag.
   */
  public static Map<String, List<Message>> importMessages(File commentFile, boolean treatAsOld)
      throws IOException {
    Map<String, List<Message>> imagesAndMsgs = new HashMap<>();
    ServiceLocator serviceLocator = new ServiceLocator();
    BufferedReader reader = new BufferedReader(new FileReader(commentFile));
    try {
      String line = reader.readLine();
      while (line != null) {
        if (line.trim().isEmpty()) {
          line = reader.readLine();
          continue;
        }
        Message msg = AppConfig.gson.fromJson(line, Message.class);
        if (serviceLocator.getMessageService().alreadyExists(msg)) {
          line = reader.readLine();
          continue;
        }
        msg.setRead(treatAsOld);
        serviceLocator.getMessageService().add(msg);
        // For example, trip "t1", owner "aa" and entity "img.jpg" produce the key "t1-aa-img.jpg".
        // This yields one list per entity, which is the grouping notifyNewComments expects.
        String key = msg.getGeneratedTripId() + "-" + msg.getEntityOwnerMac() + "-" + msg.getEntityName();
        if (imagesAndMsgs.get(key) == null) {
          imagesAndMsgs.put(key, new ArrayList<Message>());
        }
        imagesAndMsgs.get(key).add(msg);
        line = reader.readLine();
      }
    } finally {
      // The reader is closed in finally, so it is released even when parsing or the database calls
      // throw.
      reader.close();
    }
    return imagesAndMsgs;
  }

}
