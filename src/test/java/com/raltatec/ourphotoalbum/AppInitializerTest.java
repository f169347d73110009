/*
 * Runs the app's start-up as a new process would. startProcess clears the static flags
 * AppInitializer keeps per process and the cached device id, then calls the Application's
 * onCreate. setUpDevice must run before it: it marks the device as past its first start with a
 * known MAC and grants storage permission, and without it start-up stops after the first stage.
 * Results that later stages produce on other threads are polled with await. Database and storage
 * are not reset by startProcess, so a test can start twice and see what the first start left.
 */
package com.raltatec.ourphotoalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.evernote.android.job.JobManager;
import com.mixpanel.android.mpmetrics.MPConfig;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.service.TripDBService;
import com.raltatec.ourphotoalbum.message.Messages;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.tripnotify.RemoteEventHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start-up as Android runs it: the Application named in the manifest is created, which runs the
 * AppInitializer stages. Runs inside a network namespace of its own (LAN discovery broadcasts).
 */
@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

  /**
   * MAC that setUpDevice writes to preferences; tests look up this device's Shooter and build its
   * trip ids from it.
   */
  public static final String MAC = "02:00:00:00:00:a1";

  /** A new process: the per-process statics of the start-up are cleared, then Android's onCreate. */
  public static void startProcess() throws Exception {
    // Set by reflection because the fields are private statics; left as they are, they would carry
    // the previous start-up's progress into this one.
    for (String flag : new String[] {"initialized", "storageReady", "keyReady", "meReady"}) {
      setStatic(AppInitializer.class, flag, false);
    }
    // Cleared so DeviceIds reads id_my_mac from preferences again rather than keeping an id cached
    // earlier in the process.
    setStatic(DeviceIds.class, "cachedId", null);
    // Mixpanel reads the display once per process: read here, on the main thread, before the
    // app's background threads can meet it between two tests (Robolectric has no display then).
    MPConfig.getInstance(RuntimeEnvironment.getApplication());
    RuntimeEnvironment.getApplication().onCreate();
  }

  public static void setUpDevice() {
    // commit, not apply, so the values are on disk before startProcess reads them.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("first_start", false).putString("id_my_mac", MAC).commit();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * Sets a static field by name, private or not; passing null clears a reference field.
   */
  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  /**
   * Reads one of AppInitializer's private static boolean flags; getBoolean throws if the field is
   * not a boolean.
   */
  private static boolean flag(String name) throws Exception {
    Field field = AppInitializer.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.getBoolean(null);
  }

  @Test
  public void setUpDeviceRunsAllFourStages() throws Exception {
    setUpDevice();
    startProcess();

    // meReady is the last flag in the reset list, so true here means every stage ran.
    assertTrue(flag("meReady"));
    assertTrue(Messages.tripStore instanceof RemoteEventHandler);
    Shooter me = new ServiceLocator().getImageRepository().findByMac(MAC);
    assertNotNull(me);
    // The stored Shooter for this MAC must carry the same sync id that start-up put in AppConfig.
    assertEquals(me.getSyncthingId(), AppConfig.syncthingId);
    // Exactly one PING_JOB, so starting up must not schedule it twice.
    assertEquals(1, JobManager.instance().getAllJobRequestsForTag("PING_JOB").size());
    assertTrue(AppConfig.appPublicDir.isDirectory());
    NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    assertNotNull(nm.getNotificationChannel("channel_general"));
  }

  @Test
  public void freshDeviceStopsAfterFirstStage() throws Exception {
    // No setUpDevice: there is no first_start flag or MAC in preferences and no storage
    // permission, as on a new install.
    startProcess();

    assertTrue(flag("initialized"));
    assertFalse(flag("storageReady"));
    // The first stage still records appFirstStart even though the later stages are held back.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .contains("appFirstStart"));
  }

  /**
   * Polls every 50 ms, up to 200 times (about 10 s), then asserts once more so a timeout fails the
   * test.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void firstStartWithStorageImportsTheCommentsKeptThereOnce() throws Exception {
    setUpDevice();
    String owner = "02:00:00:00:00:b2";
    Message comment = new Message(null, "02-00-00-00-00-b2_1", owner, "a.jpg", owner, new Date(), "Nice", false);
    // The file sits under the album's messages folder, in a folder named after the owner's MAC
    // with dashes.
    File file = new File(TripDirectories.getRootDirectory(), "Trip/Other/messages/02-00-00-00-00-b2/a.txt");
    file.getParentFile().mkdirs();
    // The leading newline leaves the first line empty and puts the JSON on the second line.
    Files.write(file.toPath(), ("\n" + AppConfig.gson.toJson(comment)).getBytes(StandardCharsets.UTF_8));

    startProcess();

    // The import finishes off the test thread; the preference it sets at the end is what the test
    // waits for.
    await(() -> PreferenceManager.getDefaultSharedPreferences(AppConfig.app).getBoolean("com.raltatec.pref.comments.imported", false));
    // A count of 1 shows the comment was stored, and stored only once.
    assertEquals(1, new ServiceLocator().getMessageService().countByEntity("02-00-00-00-00-b2_1", owner, "a.jpg"));
  }

  @Test
  public void startUpReimportsAlbumsFromTheirSettingsFiles() throws Exception {
    setUpDevice();
    startProcess();
    TripBO trip = new TripBO();
    // Trip id in the app's form: owner MAC with dashes, then _ and a number, e.g.
    // 02-00-00-00-00-a1_1.
    trip.setId(MAC.replace(':', '-') + "_1");
    trip.setName("Hills");
    trip.setOwnerMac(MAC);
    trip.setTripShooters(new ArrayList<>(Arrays.asList(MAC)));
    trip.setStartDate(new Date());
    trip.setEndDate(new Date());
    trip.setVersion(1L);
    new ServiceLocator().getContactRepository().saveTrip(trip, MAC);
    // the database is lost (a reinstall), the album's folder and settings stay on storage
    TripDBService trips = new ServiceLocator().getTripService();
    // findByGeneratedId maps the string trip id to the row id that deleteTrip takes.
    trips.deleteTrip(trips.findByGeneratedId(trip.getId()).getId());

    // Second start in the same test; the album's files are still on storage, so start-up can
    // rebuild its row.
    startProcess();

    // The row comes back asynchronously, so wait until the repository finds it before checking its
    // name.
    await(() -> new ServiceLocator().getContactRepository().getTrip(trip.getId()) != null);
    assertEquals("Hills", new ServiceLocator().getContactRepository().getTrip(trip.getId()).getName());
  }
}
