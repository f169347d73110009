/*
 * Builds Firebase data messages as intents and checks what each operation leaves behind for the
 * receiving service. The operations are trip delete, update, join and leave, trip messages, image
 * events, shooter updates and online status. Effects are read from the repositories, the sync
 * records, the trip settings file, posted notifications, the job manager, the event bus and the
 * online tracker. Before each test the device is set up and its process started. A second shooter,
 * OTHER, is then stored under the name "Old name" at version 1, so later updates and drops can be
 * told apart by that name. The helpers build the trips, comments, shooters and image events that
 * each test pushes.
 */
package com.raltatec.ourphotoalbum.message.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.JobManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppInitializerTest;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.fs.aliasing.AliasSource;
import com.raltatec.ourphotoalbum.android.utils.JsonFileUtil;
import com.raltatec.ourphotoalbum.android.utils.TokenCodec;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.SyncFile;
import com.raltatec.ourphotoalbum.gallery.GalleryFixture;
import com.raltatec.ourphotoalbum.gallery.fullscreen.GroupChatActivity;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.model.ImageEventBO;
import com.raltatec.ourphotoalbum.model.MessageBO;
import com.raltatec.ourphotoalbum.model.ShooterBO;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.share.ShareManager;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.ourphotoalbum.sync.service.SyncNowService;
import com.raltatec.ourphotoalbum.ui.invite.AcceptInvitationActivity;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushed messages handed to the service the manifest declares, as Android delivers them. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseConsumerTest {

  /**
   * This is the MAC of the remote shooter that owns, joins or comments in most tests. trip() swaps
   * its colons for dashes when it builds trip ids.
   */
  static final String OTHER = "02:00:00:00:00:b2";

  /** The device is east of UTC (each test class has a JVM of its own). */
  @BeforeClass
  public static void setTimeZone() {
    // Asia/Kolkata is five and a half hours ahead of UTC. The comment-time test therefore catches
    // any shift that would come from reading a UTC time as local time.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
  }

  @Before
  public void startSetUpDevice() throws Exception {
    // The device is prepared before its process is started. Each test calls this pair before
    // touching any repository.
    AppInitializerTest.setUpDevice();
    AppInitializerTest.startProcess();
    Shooter other = new Shooter();
    other.setMacAddr(OTHER);
    other.setName("Old name");
    other.setVersion(1);
    // OTHER now exists in the store at version 1. shooter() builds version 2, so the pushed
    // shooter updates carry a newer version than the stored one.
    new ServiceLocator().getImageRepository().mergeShooter(other, null);
  }

  /**
   * The arguments alternate between key and value and become string extras of a messaging-event
   * intent. An odd count throws at keysAndValues[i + 1].
   */
  private static void push(String... keysAndValues) {
    Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
    for (int i = 0; i < keysAndValues.length; i += 2) {
      intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
    }
    // This creates the consumer service and passes the intent to onStartCommand with flags 0 and
    // start id 1.
    Robolectric.buildService(FirebaseConsumer.class, intent).create().startCommand(0, 1);
  }

  private static TripBO saveTrip(String ownerMac) {
    TripBO trip = trip(ownerMac);
    new ServiceLocator().getContactRepository().saveTrip(trip, null);
    return trip;
  }

  private static TripBO trip(String ownerMac) {
    TripBO trip = new TripBO();
    // The id is the owner MAC with dashes, an underscore and the current nanoTime, for example
    // "02-00-00-00-00-b2_123456789". Two trips saved in one test therefore get different ids.
    trip.setId(ownerMac.replace(':', '-') + "_" + System.nanoTime());
    trip.setName("Trip " + ownerMac);
    trip.setOwnerMac(ownerMac);
    // Both shooters are members. Mutable lists are used so the code under test can add or remove
    // members and deleted MACs.
    trip.setTripShooters(new ArrayList<>(Arrays.asList(OTHER, AppInitializerTest.MAC)));
    trip.setDeletedShooterMacs(new ArrayList<>());
    trip.setStartDate(new Date());
    trip.setEndDate(new Date());
    trip.setVersion(1L);
    return trip;
  }

  /** OTHER's comment on its photo "0" of the trip. */
  private static MessageBO comment(TripBO trip) {
    // The entity owner OTHER and the entity name "0" identify the photo. Because the actor is
    // OTHER, the comment counts as another device's comment.
    MessageBO msg = new MessageBO();
    msg.setGeneratedTripId(trip.getId());
    msg.setEntityOwnerMac(OTHER);
    msg.setEntityName("0");
    msg.setActorMac(OTHER);
    msg.setMessage("Nice one");
    msg.setActionDate(new Date());
    return msg;
  }

  private static NotificationManager notifications() {
    // The Robolectric shadow of this manager keeps every posted notification, which the tests look
    // up by tag and id.
    return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private static ShooterBO shooter(String mac, String name) {
    ShooterBO bo = new ShooterBO();
    bo.setId(mac);
    bo.setName(name);
    // Version 2 is one above the version 1 stored in the setup.
    bo.setVersion(2);
    return bo;
  }

  @Test
  public void tripDeleteRemovesOnlyTripsOwnedElsewhere() {
    TripBO others = saveTrip(OTHER);
    TripBO mine = saveTrip(AppInitializerTest.MAC);

    // One trip is owned elsewhere and one by this device. The asserts show that the delete is
    // applied only to the first.
    push("resource", "trip", "operation", "tripDelete", "tripId", others.getId());
    push("resource", "trip", "operation", "tripDelete", "tripId", mine.getId());

    assertNull(new ServiceLocator().getContactRepository().getTrip(others.getId()));
    assertNotNull(new ServiceLocator().getContactRepository().getTrip(mine.getId()));
  }

  @Test
  public void shooterUpdateIsMergedIntoTheStore() {
    push("resource", "shooter", "operation", "shooterUpdate", "shooterId", OTHER,
        "shooterBO", AppConfig.gson.toJson(shooter(OTHER, "Asha")));

    assertEquals("Asha", new ServiceLocator().getImageRepository().findByMac(OTHER).getName());
  }

  @Test
  public void newCommentIsStoredOnceAndNotified() {
    TripBO trip = saveTrip(OTHER);
    TripDirectories.getTripDirectory(trip.getId(), OTHER).mkdirs();
    MessageBO msg = comment(trip);
    String json = AppConfig.gson.toJson(msg);

    // The same JSON is pushed twice. The single unread message counted below shows that the repeat
    // is not stored again.
    push("resource", "trip", "operation", "tripMessage", "messageBO", json);
    push("resource", "trip", "operation", "tripMessage", "messageBO", json);
    // this device's own comment, coming back through the server
    msg.setActorMac(AppInitializerTest.MAC);
    push("resource", "trip", "operation", "tripMessage", "messageBO", AppConfig.gson.toJson(msg));

    assertEquals(1, new ServiceLocator().getMessageService().findByEntityUnread(trip.getId(), OTHER, "0").size());
    // The notification is tagged with the absolute path of the photo file in OTHER's trip
    // directory, and its id is 104.
    String tag = new File(TripDirectories.getTripDirectory(trip.getId(), OTHER), "0").getAbsolutePath();
    // its tap opens the comments of the group chat
    Intent[] tap = shadowOf(shadowOf(notifications()).getNotification(tag, 104).contentIntent).getSavedIntents();
    assertEquals(GroupChatActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
    assertTrue(tap[tap.length - 1].getBooleanExtra("com.raltatec.ourphotoalbum.gallery.image_pager.OPEN_COMMENTS", false));
  }

  @Test
  public void commentTimeIsReadAsUtcInTheDevicesTimeZone() {
    TripBO trip = saveTrip(OTHER);
    JsonObject json = AppConfig.gson.toJsonTree(comment(trip)).getAsJsonObject();
    // This replaces the serialized actionDate with an ISO instant ending in Z. The stored Date
    // must equal that instant's epoch milliseconds, with no +5:30 shift.
    json.addProperty("actionDate", "2026-01-02T03:04:05.000Z");

    push("resource", "trip", "operation", "tripMessage", "messageBO", json.toString());
    assertEquals(Instant.parse("2026-01-02T03:04:05Z").toEpochMilli(), new ServiceLocator().getMessageService()
        .findByEntityUnread(trip.getId(), OTHER, "0").get(0).getActionDate().getTime());
  }

  @Test
  public void messagesBeforeStoragePermissionAndMixpanelsAreDropped() {
    // This first update carries an mp_message key. Storage permission is only denied after it, so
    // this message is dropped on account of that key alone.
    push("resource", "shooter", "operation", "shooterUpdate", "shooterId", OTHER,
        "shooterBO", AppConfig.gson.toJson(shooter(OTHER, "Mixpanel")), "mp_message", "x");
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // This update has no mp_message key, but it arrives after the storage permission was denied.
    push("resource", "shooter", "operation", "shooterUpdate", "shooterId", OTHER,
        "shooterBO", AppConfig.gson.toJson(shooter(OTHER, "Early")));

    // The name is still the one from the setup, so neither update was merged.
    assertEquals("Old name", new ServiceLocator().getImageRepository().findByMac(OTHER).getName());
  }

  @Test
  public void tripUpdateSavesKnownTripsAndInvitesToUnknownOnes() {
    TripBO known = saveTrip(OTHER);
    // This is the folder alias that saving gave the trip before it is renamed.
    String folder = AliasSource.TripAliasing.repository.findById(known.getId()).getAlias();
    known.setName("Renamed");
    // The higher version and the new name are what the update carries.
    known.setVersion(2L);
    push("resource", "trip", "operation", "tripUpdate", "tripBO", AppConfig.gson.toJson(known));
    assertEquals("Renamed", new ServiceLocator().getContactRepository().getTrip(known.getId()).getName());
    // the renamed trip's old folder name is free again
    assertNull(AliasSource.TripAliasing.repository.findByAlias(folder));
    // an echo of this device's own trip with the same group key changes nothing
    TripBO mine = saveTrip(AppInitializerTest.MAC);
    // The saved trip has no group key set, and the pushed copy carries the same (unset) one, so
    // the name stays as it was.
    mine.setName("Echo");
    mine.setVersion(2L);
    push("resource", "trip", "operation", "tripUpdate", "tripBO", AppConfig.gson.toJson(mine));
    assertEquals("Trip " + AppInitializerTest.MAC, new ServiceLocator().getContactRepository().getTrip(mine.getId()).getName());
    // with a new group key it is saved
    mine.setFirebaseGroupKey("key2");
    // Only the group key differs from the ignored push above, and now the name "Echo" is stored.
    push("resource", "trip", "operation", "tripUpdate", "tripBO", AppConfig.gson.toJson(mine));
    assertEquals("Echo", new ServiceLocator().getContactRepository().getTrip(mine.getId()).getName());

    // This trip is built but not saved, so the repository does not know it.
    TripBO unknown = trip(OTHER);
    push("resource", "trip", "operation", "tripUpdate", "tripBO", AppConfig.gson.toJson(unknown));

    assertNull(new ServiceLocator().getContactRepository().getTrip(unknown.getId()));
    // The invitation is tagged with the invite link resource filled with TokenCodec's encoding of
    // "tripId>tripName", and its id is 107.
    String link = AppConfig.app.getString(R.string.invite_link, TokenCodec.encode(unknown.getId() + ">" + unknown.getName()));
    Notification invitation = shadowOf(notifications()).getNotification(link, 107);
    // The invitation has two actions. Both open AcceptInvitationActivity and differ only in the
    // intent action: "Accept" at index 0 and "Reject" at index 1.
    for (int i = 0; i < 2; i++) {
      Intent action = shadowOf(invitation.actions[i].actionIntent).getSavedIntent();
      assertEquals(AcceptInvitationActivity.class.getName(), action.getComponent().getClassName());
      assertEquals(i == 0 ? "Accept" : "Reject", action.getAction());
    }
  }

  @Test
  public void joinRequestAddsKnownShooterAndLooksUpUnknownOne() {
    // This device owns the trip and is at first its only member, so a join by OTHER has to add it.
    TripBO mine = trip(AppInitializerTest.MAC);
    mine.setTripShooters(new ArrayList<>(Arrays.asList(AppInitializerTest.MAC)));
    new ServiceLocator().getContactRepository().saveTrip(mine, null);

    // OTHER is known from the setup. The next MAC is not in the image repository.
    push("resource", "trip", "operation", "tripJoin", "tripId", mine.getId(), "shooterId", OTHER);
    push("resource", "trip", "operation", "tripJoin", "tripId", mine.getId(), "shooterId", "02:00:00:00:00:c3");
    // only the owner answers join requests
    push("resource", "trip", "operation", "tripJoin", "tripId", saveTrip(OTHER).getId(), "shooterId", "02:00:00:00:00:c4");

    assertTrue(new ServiceLocator().getContactRepository().getTrip(mine.getId()).getTripShooters().contains(OTHER));
    // The join notification is tagged with the trip id followed by the joining MAC, and its id is
    // 108.
    assertNotNull(shadowOf(notifications()).getNotification(mine.getId() + OTHER, 108));
    // Exactly one job tagged TRIP_JOINED_JOB exists after all three pushes.
    assertEquals(1, JobManager.instance().getAllJobRequestsForTag("TRIP_JOINED_JOB").size());
  }

  @Test
  public void memberWhoLeftIsRemovedAndRememberedAsDeleted() {
    TripBO mine = saveTrip(AppInitializerTest.MAC);

    push("resource", "trip", "operation", "tripLeave", "tripId", mine.getId(), "shooterId", OTHER);

    assertFalse(new ServiceLocator().getContactRepository().getTrip(mine.getId()).getTripShooters().contains(OTHER));
    // The removal is also written to the trip settings file as JSON. Reading that file back shows
    // OTHER in the list of deleted shooter MACs.
    TripBO shared = JsonFileUtil.readJsonFile(FileDetails.forTripSettings(mine.getId()).getFile(), AppConfig.gson, TripBO.class);
    assertTrue(shared.getDeletedShooterMacs().contains(OTHER));
  }

  private static void imageEvent(int type, String from, TripBO trip) {
    ImageEventBO event = new ImageEventBO();
    event.setType(type);
    event.setFrom(from);
    // Every event built here points at OTHER's "a.jpg" in the given trip. Only the type and the
    // sending device vary.
    event.setPholderId(FileDetails.tripShooterName(trip.getId(), OTHER));
    event.setRelativePath("a.jpg");
    push("resource", "trip", "operation", "tripImageEvent", "imageEventBO", AppConfig.gson.toJson(event));
  }

  @Test
  public void remoteImageEventsChangeSyncRecordsAndFiles() throws Exception {
    // This registers GalleryFixture's media store provider under the authority "media", which is
    // the authority MediaStore uses.
    Robolectric.setupContentProvider(GalleryFixture.MediaStoreProvider.class, "media");
    TripBO trip = saveTrip(OTHER);
    String third = "02:00:00:00:00:c3";
    // Services started before this point are cleared, so the loop below lists only those started
    // by the add event.
    shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

    imageEvent(ImageEventBO.TYPE_ADD, OTHER, trip);
    List<String> started = new ArrayList<>();
    // This drains the queue of started services. The joined list is the assertion message if
    // SyncNowService is missing.
    for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
      started.add(String.valueOf(intent.getComponent()));
    }
    assertTrue(started.toString(), started.contains(String.valueOf(new ComponentName(AppConfig.app, SyncNowService.class))));
    // Right after the add, the file does not count as synced for this device.
    assertFalse(SyncManager.getInstance().fileSync.isSynced(trip.getId(), OTHER, "a.jpg"));

    // a copy here answers another device's received with this device in sync too
    File photo = new File(TripDirectories.getTripDirectory(trip.getId(), OTHER), "a.jpg");
    photo.getParentFile().mkdirs();
    photo.createNewFile();
    imageEvent(ImageEventBO.TYPE_RECEIVED, third, trip);
    SyncFile record = SyncManager.getInstance().fileSync.syncFileDao.findByTripIdOwnerFileName(trip.getId(), OTHER, "a.jpg");
    // The record now holds both the reporting device and this device in inSync, and need is false.
    assertTrue(record.inSync.containsAll(Arrays.asList(third, AppInitializerTest.MAC)));
    assertFalse(record.need);

    imageEvent(ImageEventBO.TYPE_DELETE, third, trip);
    // The delete from the third device removes only that device from inSync. The record itself
    // still exists.
    assertFalse(SyncManager.getInstance().fileSync.syncFileDao
        .findByTripIdOwnerFileName(trip.getId(), OTHER, "a.jpg").inSync.contains(third));

    List<Object> published = new ArrayList<>();
    // The subscription is made before the hard delete so that the events it publishes on the
    // trip's topic are collected. The last of them must be a delete_image operation.
    EventBusProvider.getInstance().subscribeTopic(trip.getId(), published::add);
    imageEvent(ImageEventBO.TYPE_HARD_DELETE, OTHER, trip);
    assertFalse(photo.exists());
    assertNull(SyncManager.getInstance().fileSync.syncFileDao.findByTripIdOwnerFileName(trip.getId(), OTHER, "a.jpg"));
    assertEquals(ImageEvent.ImageOperation.delete_image, ((ImageEvent) published.get(published.size() - 1)).operation);
  }

  @Test
  public void onlineStatusIsKeptInShareManager() {
    ShareManager.OnlineTracker tracker = ComponentProvider.getTracker().tracker;
    // the status check against the server has run
    tracker.onlineMacs = new HashSet<>();

    // Push data values are strings, so the online flag is sent as "true" or "false".
    push("resource", "shooter", "operation", "status", "shooterId", OTHER, "online", "true");
    assertTrue(tracker.onlineMacs.contains(OTHER));
    push("resource", "shooter", "operation", "status", "shooterId", OTHER, "online", "false");
    assertFalse(tracker.onlineMacs.contains(OTHER));
  }
}
