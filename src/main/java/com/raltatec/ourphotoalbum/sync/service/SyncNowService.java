/*
 * Runs one full sync pass across peers while holding wake and Wi-Fi locks, but only when Wi-Fi is
 * connected, so the device stays awake until a specific image arrives. onHandleIntent reads the
 * extras written by createIntent and calls scheduleSync. If locks were taken it goes foreground,
 * then runs syncAllPeers synchronously and leaves foreground afterwards. The locks are released by
 * whichever comes first: a sync-channel ImageEvent for the awaited image, or a three-minute timer.
 */
package com.raltatec.ourphotoalbum.sync.service;

import static java.util.concurrent.TimeUnit.MINUTES;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.sync.status.WifiStateReceiver;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides sync now functionality.
 */
public class SyncNowService extends IntentService {

  /**
   * Volatile because the locks are created on the worker thread and released from the timer thread
   * or the event callback.
   */
  private volatile PowerManager.WakeLock wakeLock = null;
  private volatile WifiManager.WifiLock wifiLock = null;

  public SyncNowService() {
    super("SYNC_NOW");
  }

  /**
   * logTag travels under the extra "tripName"; all three keys must match those read in
   * onHandleIntent.
   */
  public static Intent createIntent(final String logTag, final String folderId, final String image) {
    return new Intent(AppConfig.app, SyncNowService.class)
        .putExtra("tripName", logTag)
        .putExtra("folderId", folderId)
        .putExtra("image", image);
  }

  private static int NOTIFICATION_ID = 1338;

  /**
   * Returns whether Wi-Fi was connected, and when it was not, no locks, timer or subscriber are
   * set up. Synchronized so that creating and acquiring the locks is not interleaved between
   * calls.
   */
  private synchronized boolean scheduleSync(final String logTag, final String folderId, final String image) {
    boolean connected = WifiStateReceiver.getInstance().connected;
    final PowerManager powerManager = (PowerManager) AppConfig.app.getSystemService(POWER_SERVICE);
    if (connected) {
      if (wakeLock == null) {
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PENDING_SYNC_WAKE_LOCK");
        // Both locks are reference counted, so holds from overlapping intents add up and each
        // release drops one of them.
        wakeLock.setReferenceCounted(true);
      }
      new StringBuilder("Acquired wake lock for 3 minutes: ").append(logTag).append(" -> ").append(image);
      wakeLock.acquire();
      if (wifiLock == null) {
        final WifiManager wifiManager = (WifiManager) AppConfig.app.getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
          wifiLock = wifiManager
              .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "PENDING_SYNC_WIFI_LOCK");
          wifiLock.setReferenceCounted(true);
        }
      }
      if (wifiLock != null) {
        wifiLock.acquire();
      }

      // Each call gets its own Timer thread, which the subscriber cancels once the image arrives.
      final Timer timer = new Timer();
      final EventBus.TypedSubscriber subscriber = new EventBus.TypedSubscriber() {
        @Override
        public final void onEvent(String topic, Event message) {
          ImageEvent event = (ImageEvent) message;
          // Only new images on the sync channel whose file name equals the awaited image qualify.
          // Trip-shooter files already marked synced are ignored, and the wait continues.
          if (event.operation == ImageEvent.ImageOperation.new_image
              && event.channel == EventConstants.EventChannel.sync_event
              && new File(event.path).getName().equals(image)) {
            final FileDetails file = FileDetails.fromPath(event.path);
            if (file.type != FileDetails.FileType.TRIP_SHOOTER
                || SyncManager.getInstance().fileSync.isSynced(file.tripId, file.shooterMac, file.relativePath)) {
              return;
            }
            // regardless of exception, release all the locks
            timer.cancel();
            try {
              wakeLock.release();
              wifiLock.release();
            } catch (RuntimeException e) {
              FirebaseCrash.log("Error while releasing for: " + logTag + " -> " + image);
              FirebaseCrash.report(e);
            }
            wakeLock.isHeld();
            // Unsubscribing from within onEvent ends the wait for this image.
            EventBusProvider.getInstance().unsubscribeType(ImageEvent.class, this);

            // The trip and shooter are recovered from the folder id alone, with a null path.
            FileDetails unlockDetails = FileDetails.fromFolderAndPath(folderId, null);
            if (SyncManager.getInstance().fileSync.isSynced(unlockDetails.tripId, unlockDetails.shooterMac, image)) {
              Analytics.trackWakeFailed(logTag + " -> " + image);
            } else {
              Analytics.trackWakeSuccess(logTag + " -> " + image);
            }
          }
        }
      };

      // Three-minute fallback: releases the same locks, unsubscribes the listener and reports the
      // same analytics as the event path.
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          try {
            wakeLock.release();
            wifiLock.release();
          } catch (RuntimeException e) {
            FirebaseCrash.log("Error while releasing for: " + logTag + " -> " + image);
            FirebaseCrash.report(e);
          }
          wakeLock.isHeld();
          EventBusProvider.getInstance().unsubscribeType(ImageEvent.class, subscriber);
          FileDetails unlockDetails = FileDetails.fromFolderAndPath(folderId, null);
          if (SyncManager.getInstance().fileSync.isSynced(unlockDetails.tripId, unlockDetails.shooterMac, image)) {
            Analytics.trackWakeFailed(logTag + " -> " + image);
          } else {
            Analytics.trackWakeSuccess(logTag + " -> " + image);
          }
        }
      }, MINUTES.toMillis(3));
      EventBusProvider.getInstance().subscribeType(ImageEvent.class, subscriber);
    }
    return connected;
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    final String logTag = intent.getStringExtra("tripName");
    final String folderId = intent.getStringExtra("folderId");
    final String image = intent.getStringExtra("image");

    final boolean started = scheduleSync(logTag, folderId, image);
    // The notification is shown only while locks are held, and the finally block removes it even
    // if syncAllPeers throws.
    if (started) {
      startForeground(NOTIFICATION_ID,
          AppUtils.buildNotification("Syncing Now")
              .setSound(null)
              .setOngoing(true)
              .setChannelId("channel_foreground")
              .build());
    }
    try {
      // Blocks the worker thread until the sync returns, while the locks may stay held after this
      // method ends until the image arrives or the timer fires.
      SyncManager.getInstance().syncAllPeers();
    } finally {
      if (started) {
        stopForeground(true);
      }
    }
  }
}
