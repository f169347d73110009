/*
 * Declares the operations of the shared store that screens reach through CommentStoreHolder. These
 * cover adding, listing and saving messages per topic, logging analytics events, and starting,
 * opening, clearing, counting and syncing trips and their items. It also declares the analytics
 * event kinds with their column names.
 */
package com.raltatec.ourphotoalbum.gallery.tracking;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.db.model.Shooter;

import java.io.IOException;
import java.util.List;
import java.util.Observer;

public interface CommentStore {

  /**
   * Callers must handle IOException; GroupChatActivity shows a toast and keeps the user's text.
   */
  Message addMessage(String message, String topic) throws IOException;
  
  /**
   * Returns the messages on the topic.
   * 
   * @param topic
   *          The topic to get messages from.
   * @return The list of messages for the given topic.
   */
  List<Message> getMessages(String topic);
  
  void saveMessage(Message m);

  /**
   * Each event kind carries the column names for that kind; for example, inbound_import has three,
   * and the other kinds have two or three.
   */
  enum AnalyticsEvent {

    move_file_to_storage("to_storage", "n_items"),
    viewed_album_grid("trip_name", "n_items"),
    inbound_import("from_authority", "scheme", "n_items_imported"),
    outbound_import("action_type", "n_items_imported", "bucket");

    /**
     * The array is public and can be changed in place.
     */
    public String[] columnNames;

    private AnalyticsEvent(String... columnNames) {
      this.columnNames = columnNames;
    }
  }

  void logEvent(AnalyticsEvent event, Object... values);

  void startTrip(String tripId, Activity contextActivity);

  void clearTrip(String tripId);

  void openTrip(Activity contextActivity, String tripId);

  void openTripItem(Activity activity, String tripId, String itemId);

  Shooter getShooter(String tripId);

  List<String> getItemIds(String tripId, String contextShooterId);

  long countItems(String tripId);

  void openGallery(String shooterId, Activity activity);
  
  boolean isTripOpen(Activity activity, String tripId);

  long getLatestTime(String tripId);
  
  void showDialogFragment(FragmentManager dialog);

  void observeMessages(FragmentActivity activity, Observer observer);

  void showTripFragment(FragmentActivity activity, String tripId);

  void syncNow(Activity activity);

}
