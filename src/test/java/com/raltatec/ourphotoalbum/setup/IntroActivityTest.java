/*
 * Starts IntroActivity the way the launcher does and follows the paths it takes, depending on what
 * the preferences hold. On a fully set-up device it forwards to the album in the intent and then
 * to the landing screen. On a first run with only a stored MAC, it asks for a name, then for
 * storage permission, and then opens the landing screen. With no stored MAC, it shows a dialog
 * whose choices depend on whether Wi-Fi is on. Dialogs are read only after the main looper has run
 * its posted work.
 */
package com.raltatec.ourphotoalbum.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppInitializerTest;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.ui.LandingActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher screen as Android starts it, on a device whose Wi-Fi MAC the run plays (or cannot
 * read: the run's network namespace has only loopback).
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

  /**
   * This permission array is passed back to onRequestPermissionsResult just as the system would
   * report it.
   */
  private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * The default preferences hold the device MAC under "id_my_mac", the profile name and the
   * "first_start" flag that these tests read and write.
   */
  private static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
  }

  private static AlertDialog latestDialog() {
    // Dialogs are shown through posted work, so the looper runs that work before the latest dialog
    // is read.
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void launcherOpensHomeAndTheShortcutsAlbumOnSetUpDevice() throws Exception {
    AppInitializerTest.setUpDevice();
    AppInitializerTest.startProcess();
    // This checks that the manifest's launcher entry resolves to IntroActivity before the activity
    // is built from that same intent.
    Intent launch = AppConfig.app.getPackageManager().getLaunchIntentForPackage(AppConfig.app.getPackageName());
    assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());

    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch.putExtra("generated trip id", "t1"))
        .setup().get();

    // Two activities are started in this order: first the album grid, which receives the
    // "generated trip id" extra, then the landing screen, whose first_start is false on a set-up
    // device.
    Intent album = shadowOf(intro).getNextStartedActivity();
    assertEquals(AlbumGridActivity.class.getName(), album.getComponent().getClassName());
    assertEquals("t1", album.getStringExtra("generated trip id"));
    Intent landing = shadowOf(intro).getNextStartedActivity();
    assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
    assertFalse(landing.getBooleanExtra("first_start", true));
    assertTrue(intro.isFinishing());
  }

  @Test
  public void firstRunAsksNameThenStoragePermissionThenOpensHome() throws Exception {
    // Only the MAC is stored, with no full set-up, so the activity takes the first-run path.
    prefs().edit().putString("id_my_mac", AppInitializerTest.MAC).commit();
    AppInitializerTest.startProcess();
    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

    intro.findViewById(R.id.start).performClick();
    AlertDialog name = latestDialog();
    // Pressing OK with the name empty leaves the dialog open. The name is trimmed before it is
    // saved, so " Asha " is stored as "Asha".
    name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertTrue(name.isShowing());
    ((EditText) name.findViewById(R.id.album_name)).setText(" Asha ");
    name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertEquals("Asha", prefs().getString("com.raltatec.prefs.profile.name", null));
    // The storage permission request uses code 142. The results below are delivered with that same
    // code.
    assertEquals(142, shadowOf(intro).getLastRequestedPermission().requestCode);

    intro.onRequestPermissionsResult(142, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
    // A denial reveals the permission details view and does not leave the screen.
    assertEquals(View.VISIBLE, intro.findViewById(R.id.permission_details).getVisibility());

    shadowOf(AppConfig.app).grantPermissions(STORAGE);
    intro.onRequestPermissionsResult(142, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
    // Posted work scheduled up to 100 ms ahead is allowed to run, so the landing screen can start
    // with first_start true while the stored flag becomes false.
    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    Intent landing = shadowOf(intro).getNextStartedActivity();
    assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
    assertTrue(landing.getBooleanExtra("first_start", false));
    assertFalse(prefs().getBoolean("first_start", true));
  }

  @Test
  public void withoutDeviceIdItEndsWhenWifiIsOnAndOffersRetryWhenOff() throws Exception {
    // No MAC is stored here. Wi-Fi is on by default, so confirming the dialog finishes the
    // activity.
    AppInitializerTest.startProcess();
    IntroActivity sorry = Robolectric.buildActivity(IntroActivity.class).setup().get();
    latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(sorry.isFinishing());

    WifiManager wifi = (WifiManager) AppConfig.app.getSystemService(Context.WIFI_SERVICE);
    // Wi-Fi is switched off and marked unmodifiable in the shadow, so the next launch shows the
    // Wi-Fi-off dialog with Retry and Exit.
    wifi.setWifiEnabled(false);
    shadowOf(wifi).setWifiModifiable(false);
    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
    AlertDialog wifiOff = latestDialog();
    assertEquals("Retry", wifiOff.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    assertEquals("Exit", wifiOff.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

    // Wi-Fi came on and the MAC was read
    prefs().edit().putString("id_my_mac", AppInitializerTest.MAC).commit();
    // Storing the MAC before Retry lets the retried start reach the normal screen with its start
    // button, and the activity stays open.
    wifiOff.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    assertNotNull(intro.findViewById(R.id.start));
    assertFalse(intro.isFinishing());
  }
}
