/*
 * Keeps an ongoing notification in step with the auto-import preferences. Creating an instance
 * registers it as a preference listener and as a receiver for a broadcast named after this class,
 * then draws the current state. Changes to either auto-import key, and tripUpdate events for the
 * trip being imported, redraw the notification. The stop action sends that broadcast, and
 * onReceive hands the preferences to AutoImportPrefs.disableAutoImport.
 */
package com.raltatec.ourphotoalbum.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.Spanned;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.ui.autoimport.AutoImportPrefs;

/*
 * Shows a sticky notification while auto import is enabled for a trip
 * and cancels it when auto import is turned off.
 * The "stop" action broadcasts to this receiver, which disables auto import.
 * */
public class AutoImportStickyNotification extends BroadcastReceiver implements
    SharedPreferences.OnSharedPreferenceChangeListener, EventBus.TypedSubscriber {

  /**
   * Serves as both the notification id and the tap PendingIntent's request code, so each redraw
   * replaces the same notification.
   */
  private static final int NOTI_ID = 109;

  private void refreshNotification(SharedPreferences pref) {
    // Both keys are read fresh on every call, so any relevant change can simply call this method
    // again.
    boolean autoImport = pref.getBoolean("com.raltatec.pref.auto.import", false);
    if (autoImport) {
      String tripId = pref.getString("com.raltatec.pref.auto.import.trip", null);
      // If auto import is on but no trip id is stored, nothing is posted, yet the TripAction
      // subscription below is still made.
      if (tripId != null) {
        //show notification for the auto imported trip
        TripBO trip = new ServiceLocator().getContactRepository().getTrip(tripId);
        // The back stack puts LandingActivity under the album grid for this trip.
        // FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent and replaces its
        // trip id extra when the trip changes.
        PendingIntent tapPendingIntent = TaskStackBuilder.create(AppConfig.app)
            .addNextIntent(new Intent(AppConfig.app, LandingActivity.class))
            .addNextIntent(new Intent(AppConfig.app, AlbumGridActivity.class)
                .putExtra("generated trip id", tripId))
            .getPendingIntent(NOTI_ID, PendingIntent.FLAG_UPDATE_CURRENT);
        // The stop action broadcasts to this instance (registered in the constructor), and
        // onReceive turns auto import off.
        Intent tap = new Intent(AutoImportStickyNotification.class.getName()).setPackage(AppConfig.app.getPackageName());
        // FLAG_CANCEL_CURRENT drops any earlier stop PendingIntent before a new one is made, and
        // setPackage above limits the broadcast to this app.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(AppConfig.app, 0,
            tap, PendingIntent.FLAG_CANCEL_CURRENT);
        Spanned text = Html.fromHtml(
            AppConfig.app.getString(R.string.auto_importing_noti_text, trip.getName()));

        // The notification is ongoing and not auto-cancelled, so taps and swipes leave it in
        // place. The null sound and alert-once setting keep redraws, such as after a rename,
        // silent.
        NotificationCompat.Builder noti = AppUtils
            .buildNotification(AppConfig.app.getString(R.string.auto_import_on_title))
            .setSound(null)
            .setAutoCancel(false)
            .setShowWhen(false)
            .setContentText(text)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
            .setLargeIcon(BitmapFactory.decodeResource(AppConfig.app.getResources(), R.drawable.ic_launcher))
            .setContentIntent(tapPendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(R.drawable.ic_media_stop_dark, AppConfig.app.getString(R.string.stop), stopPendingIntent)
            .addAction(R.drawable.ic_photo_library_accent_24dp,
                AppConfig.app.getString(R.string.view_album),
                tapPendingIntent);

        NotificationManager mNotificationManager =
            (NotificationManager) AppConfig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTI_ID, noti.build());
      }

      //subscribe to trip changes
      EventBusProvider.getInstance().subscribeType(TripAction.class, this);

    } else {
      // Turning auto import off removes the notification and also stops listening for trip
      // changes, since no notification is left to update.
      NotificationManager mNotificationManager =
          (NotificationManager) AppConfig.app.getSystemService(Context.NOTIFICATION_SERVICE);
      mNotificationManager.cancel(NOTI_ID);

      //unsubscribe to trip changes
      EventBusProvider.getInstance().unsubscribeType(TripAction.class, this);

    }

  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
    // Changes to other preference keys are ignored.
    if (key.equals("com.raltatec.pref.auto.import") || key
        .equals("com.raltatec.pref.auto.import.trip")) {
      refreshNotification(pref);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    //disable auto import
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // If this changes the auto-import key, onSharedPreferenceChanged then takes the cancel branch
    // of refreshNotification.
    AutoImportPrefs.disableAutoImport(pref);
  }

  public AutoImportStickyNotification() {

    //listen for auto import preference changes
    SharedPreferences pref =
        PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
    // The preference listener and the receiver are both registered on the application context. The
    // refresh right after posts the notification immediately if auto import is already on.
    pref.registerOnSharedPreferenceChangeListener(this);
    AppConfig.app.registerReceiver(this, new IntentFilter(AutoImportStickyNotification.class.getName()));

    refreshNotification(pref);
  }

  @Override
  public final void onEvent(final String chatId, Event message) {
    TripAction action = (TripAction) message;
    SharedPreferences pref =
        PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
    String notiTripId = pref.getString("com.raltatec.pref.auto.import.trip", null);
    // Only a tripUpdate for the trip shown in the notification redraws it. With no stored trip id,
    // the comparison is false.
    if (action == TripAction.tripUpdate && chatId.equals(notiTripId)){
      //update name change
      refreshNotification(pref);
    }

  }
}
