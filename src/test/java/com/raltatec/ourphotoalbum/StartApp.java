/*
 * Drives a start of the app with no assertions. show builds the activity an intent names through
 * its whole start-up, lets the main looper run, and prints the visible views that have a resource
 * id or text, then any dialog still showing. start repeats that for the launcher activity and,
 * when a first-start button exists, clicks it, fills the name dialog, reports the storage grant to
 * the activity and shows whatever activity it started next. Each step idles the main looper so
 * posted work and dialogs exist before the next step reads them.
 */
package com.raltatec.ourphotoalbum;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raltatec.photor.sync.PhotorSyncTest;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test suite): Android's part in starting the app,
 * played by Robolectric. The Application named in the manifest is created (Robolectric does that
 * before this runs), then the launcher activity the manifest names is created and resumed and its
 * screen printed. On a first start the user's part follows: the profile name, then the storage
 * permission granted; the screen that opens is started the same way and printed. The device's
 * Wi-Fi MAC is played by the run: its network namespace has only loopback, so the MAC is given as
 * DeviceIds keeps it after its first read.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    // the package manager's part: the app's native sync program in its library folder
    PhotorSyncTest.install(new File(AppConfig.app.getApplicationInfo().dataDir), "127.0.0.1");
    // The MAC is written before any activity runs, because DeviceIds keeps the first value it
    // reads.
    PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit().putString("id_my_mac", "02:00:00:00:00:01").commit();
    Intent launch = AppConfig.app.getPackageManager().getLaunchIntentForPackage(AppConfig.app.getPackageName());
    Activity screen = show(launch);
    View start = screen.findViewById(R.id.start);
    // No start button means the launcher screen is not a first-start screen, so there is nothing
    // more to drive.
    if (start == null) {
      return;
    }
    start.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog name = ShadowDialog.getLatestDialog();
    // The name dialog is filled only if it is showing; the run goes on to the permission step
    // either way.
    if (name != null && name.isShowing()) {
      ((EditText) name.findViewById(R.id.album_name)).setText("Me");
      // android.R.id.button1 is the dialog's positive button.
      name.findViewById(android.R.id.button1).performClick();
    }
    shadowOf(AppConfig.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // grantPermissions changes only the permission state; the activity learns of the grant only
    // through this direct call with request code 142.
    screen.onRequestPermissionsResult(142, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        new int[] {PackageManager.PERMISSION_GRANTED});
    // Gives the activity's follow-up work up to 100 ms of looper time, so the activity it starts
    // is recorded before the check below.
    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    Intent next = shadowOf(screen).getNextStartedActivity();
    // No new activity started means the run ends after the first screen.
    if (next != null) {
      show(next);
    }
  }

  /** Starts the activity the intent names as Android does and prints what its screen shows. */
  private static Activity show(Intent intent) {
    try {
      // Needs an explicit component in the intent; the class is loaded by name and must be an
      // Activity.
      Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, intent).setup().get();
      // One second of looper time, so delayed work has run and the screen is printed in its
      // settled state.
      shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
      System.out.println("== " + type.getSimpleName());
      print(activity.getWindow().getDecorView(), "");
      // The latest dialog may belong to an earlier screen; it is printed only if it is still
      // showing.
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
        System.out.println("== dialog");
        print(dialog.getWindow().getDecorView(), "");
      }
      return activity;
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void print(View view, String indent) {
    // A view that is not VISIBLE is skipped together with its whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Resource ids carry a package byte above 0x00ffffff and can be looked up by name; generated
    // view ids stay below it. E.g. an app id such as 0x7f0a0012 is printed by name, an id of 1 is
    // not.
    String id = view.getId() > 0x00ffffff ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
    String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
    // A view with neither id nor text is not printed, but its children still are, one indent
    // deeper.
    if (!id.isEmpty() || !text.isEmpty()) {
      System.out.println(indent + view.getClass().getSimpleName() + id + text);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
