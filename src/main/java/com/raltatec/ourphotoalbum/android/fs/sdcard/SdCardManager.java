/*
 * Tracks whether a removable SD card is present, whether the app may write to it and whether new
 * photos should go there, in one process-wide instance restored from and saved to default shared
 * preferences. Above KitKat the constructor reloads the saved flags and then treats a second
 * external storage root as the card. detectSdCard and onSdCardRemoved switch this state when the
 * card appears or disappears and can post a notification. showPermissionDialog launches the
 * document-tree picker, whose result must be passed to onActivityResult to record the granted tree
 * Uri and test write access. TripDirectories reads sdPreferred, sdData and sdRoot directly to
 * choose photo folders.
 */
package com.raltatec.ourphotoalbum.android.fs.sdcard;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.android.fs.FileUtils;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.b.VoidCallback;

import java.io.File;

public final class SdCardManager {
  private static final SdCardManager INSTANCE = new SdCardManager();

  public boolean sdExists;
  private boolean sdWritePerm;

  public File sdRoot;
  /**
   * When true, trip and shooter folder lookups also resolve folders under sdRoot.
   */
  public boolean sdData;
  /**
   * sdUserPrefers keeps the user's last choice, so the preference can return after the card is
   * removed and reinserted.
   */
  public boolean sdPreferred;
  private boolean sdUserPrefers;

  private Uri treeUri;

  private SharedPreferences prefs;

  private SdCardManager() {
    // At KitKat and below nothing is loaded, every flag keeps its false default and prefs stays
    // null.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
      // The exists key is only present once state has been saved at least once.
      boolean connected = prefs.contains("com.raltatec.storage.sd.exists");
      if (connected) {
        sdExists = prefs.getBoolean("com.raltatec.storage.sd.exists", false);
        sdWritePerm = prefs.getBoolean("com.raltatec.storage.sd.writePerm", false);
        sdData = prefs.getBoolean("com.raltatec.storage.sd.data", false);
        sdPreferred = prefs.getBoolean("com.raltatec.storage.sd.preferred", false);
        sdUserPrefers = prefs.getBoolean("com.raltatec.storage.sd.userPrefers", false);

        String sdPath =  prefs.getString("com.raltatec.storage.sd.base", null);
        if (sdPath != null) {
          sdRoot = new File(sdPath);
        }

        String treeUriStr = prefs.getString("com.raltatec.storage.sd.treeUri", null);
        if (treeUriStr != null) {
          treeUri = Uri.parse(treeUriStr);
        }
        // Write permission is kept only when the tree Uri that granted it was restored too.
        if (treeUri == null) {
          sdWritePerm = false;
        }
      }

      // A card saved as removed is left alone; otherwise a second storage root means a card is
      // present and is probed if not yet known, while a missing root clears any saved card state.
      if (connected && !sdExists) {
        // sd card has been removed already, nothing to do here
      }
      else {
        String[] storageRoots = FileUtils.getExternalStorageRoots(AppConfig.app);
        if ((storageRoots.length >= 2) && (storageRoots[1] != null)) {
          if (! sdExists) {
            // lets get sd card info from file system,
            detectSdCard(null);
          }
        }
        else {
          // A null intent means the state is cleared without any notification.
          onSdCardRemoved(null);
        }
      }
    }
  }

  public static SdCardManager getInstance() {
    return INSTANCE;
  }

  /**
   * Writes every flag plus the root path and tree Uri; apply stores them asynchronously.
   */
  private void save() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("com.raltatec.storage.sd.exists", sdExists);
    editor.putBoolean("com.raltatec.storage.sd.writePerm", sdWritePerm);
    editor.putBoolean("com.raltatec.storage.sd.data", sdData);
    editor.putBoolean("com.raltatec.storage.sd.preferred", sdPreferred);
    editor.putBoolean("com.raltatec.storage.sd.userPrefers", sdUserPrefers);
    editor.putString("com.raltatec.storage.sd.base", (sdRoot != null) ? sdRoot.getAbsolutePath() : null);
    editor.putString("com.raltatec.storage.sd.treeUri", (treeUri != null) ? treeUri.toString() : null);
    editor.apply();
  }

  public final void showPermissionDialog(final Activity activity, final VoidCallback callback) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      new AlertDialog.Builder(activity)
        .setTitle(R.string.sd_card_permission_title)
        .setMessage(R.string.sd_card_permission_description)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Request code 11 is the value onActivityResult checks, so the two must stay equal.
            activity.startActivityForResult(intent, 11);
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Cancelling changes no state and only runs the optional callback.
            if (callback != null) {
              callback.call();
            }
          }
        })
        .setCancelable(false)
        .show();
    }
  }

  public final void onSdCardRemoved(final PendingIntent informSdRemoved) {
    // Acts only while a card is known, so repeated calls do nothing; sdUserPrefers and treeUri are
    // kept for a later reinsertion.
    if (sdExists) {

      // remove preferred flag and notify user that SD card was removed
      boolean infoUser = sdPreferred;

      // update sd card status...effect on subsequent requests
      sdExists = false;
      sdWritePerm = false;
      sdData = false;
      sdPreferred = false;
      sdRoot = null;
      save();

      // inform user
      if (infoUser && (informSdRemoved != null)) {
        final NotificationManager mNotifyMgr =
            (NotificationManager) AppConfig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        String sdRemovedMsg = "Will be storing new photos in Phone Storage";

        // Id 11 is also used by the detection notification, so each replaces the other.
        final int mNotificationId = 11;
        final NotificationCompat.Builder mBuilder =
            AppUtils.buildNotification("SD Card removed")
            .setSound(null)
            .setContentText(sdRemovedMsg)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(sdRemovedMsg));
        mBuilder.setContentIntent(informSdRemoved);
        mNotifyMgr.notify(mNotificationId, mBuilder.build());

      }
    }
  }

  /**
   * Sets the current and remembered preference alike and marks the card as holding data, even when
   * isPreferred is false.
   */
  public final void setPreferred(boolean isPreferred) {
    sdPreferred = isPreferred;

    sdUserPrefers = isPreferred;
    sdData = true;
    save();
  }

  public final void detectSdCard(PendingIntent[] actions){
    // Runs only while no card is known, so a second call with the card present does nothing.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !sdExists) {
      String[] storageRoots = FileUtils.getExternalStorageRoots(AppConfig.app);
      if ((storageRoots.length >= 2) && (storageRoots[1] != null)) {
        sdExists = true;
        sdRoot = new File(storageRoots[1], AppConfig.picturesPath);
        // sdRoot is the pictures folder on the second root; sdData starts true only if that folder
        // already exists.
        sdData = sdRoot.exists();

        // Writing counts as allowed only with a stored tree Uri and FileUtils.deleteViaMarker
        // succeeding on sdRoot.
        sdWritePerm = (treeUri != null) && FileUtils.deleteViaMarker(sdRoot, AppConfig.app);

        // For example, a user who preferred the card, removed it and reinserted it with the grant
        // intact gets sdPreferred back without being asked.
        if (sdUserPrefers && sdWritePerm) {
          sdPreferred = true;
          sdData = true;
        }

        // actions[0] opens on tap, actions[1] and actions[2] answer Yes and No; with fewer than
        // three actions no notification appears, but state is still saved.
        if ((actions != null) && (actions.length >= 3)) {
          // build notification to ask user preference
          String sdAddedMsg = "Do you want new photos to be stored in SD Card ?";

          String sdAddedMsg2 = "Will be storing new photos in SD Card";

          final int mNotificationId = 11;
          final NotificationCompat.Builder mBuilder =
              AppUtils.buildNotification("SD Card Detected")
              .setSound(null);

          mBuilder.setContentIntent(actions[0]);
          String msg;
          // An already preferred card gets an informational message only; otherwise the user is
          // asked with Yes and No buttons.
          if (sdPreferred) {
            msg = sdAddedMsg2;
          }
          else {
            mBuilder.addAction(R.drawable.ic_launcher, "Yes", actions[1]);
            mBuilder.addAction(R.drawable.ic_launcher, "No", actions[2]);
            msg = sdAddedMsg;
          }
          mBuilder.setContentText(msg)
              .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
          final NotificationManager mNotifyMgr =
              (NotificationManager) AppConfig.app.getSystemService(Context.NOTIFICATION_SERVICE);
          mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }

        // record details in preferences
        save();
      }
    }
  }

  /**
   * Returns true only for request code 11 with an OK result carrying a Uri whose write test
   * passes; anything else returns false.
   */
  public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    boolean selected = false;
    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) && (requestCode == 11)) {
      if (resultCode == Activity.RESULT_OK) {
        if (data.getData() != null) {
          treeUri = data.getData();
          // Only the read and write grant bits are taken from the result and persisted, so access
          // survives restarts.
          int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          AppConfig.app.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
          // This key differs from the one save writes and the constructor reads; save below stores
          // the Uri under that one as well.
          prefs.edit().putString("com.raltatec.pref.storage.sd.uri", treeUri.toString()).apply();

          // check permission
          String[] storageRoots = FileUtils.getExternalStorageRoots(AppConfig.app);
          // With fewer than two roots sdWritePerm keeps its previous value.
          if (storageRoots.length >= 2) {
            sdWritePerm = FileUtils.deleteViaMarker(new File(storageRoots[1]), AppConfig.app);
          }

          if (! sdWritePerm) {
            Toast.makeText(AppConfig.app, "Error in permission, did you select outermost folder of SD Card ?", Toast.LENGTH_LONG).show();
          }
          else {
            // A working grant makes the card usable for data but does not make it preferred.
            sdData = true;
          }
          save();
          selected = sdWritePerm;
        }
      }
    }
    return selected;
  }

  public final boolean isSdExists() {
    return sdExists;
  }

  public final boolean isSdWritePermitted() {
    return sdWritePerm;
  }

  /**
   * Null until a picker result is accepted or a saved Uri is restored.
   */
  public final Uri getTreeUri() {
    return treeUri;
  }

  public final boolean isPreferred() {
    return sdPreferred;
  }
}
