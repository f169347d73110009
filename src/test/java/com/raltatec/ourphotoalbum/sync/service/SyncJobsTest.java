/*
 * Drives the running app's sync jobs end to end, with a second sync engine for each test. Before
 * each test the app is installed and started, and the test waits until its own announce has stored
 * its address and its server port answers. A test then builds a Peer, which trusts this device's
 * key, starts its engine and makes the app know the peer's shooter and key. It saves an album with
 * both as members, queues files on one side, and triggers the exchange with UDP discovery packets.
 * Checks poll through await, which also idles the main looper so that work the app posts there can
 * run.
 */
package com.raltatec.ourphotoalbum.sync.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppInitializerTest;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.gallery.GalleryFixture;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.shooter.mapping.ShooterMapper;
import com.raltatec.ourphotoalbum.wifid.WifiDirectManager;
import com.raltatec.photor.sync.PhotorSync;
import com.raltatec.photor.sync.PhotorSyncTest;
import com.raltatec.photor.sync.model.Device;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The app's sync jobs as the started app joins them: its engine serves on 127.0.0.1 and listens for
 * LAN discovery on UDP 21212; the other device is a second home of the libphotor stand-in, one per
 * test on its own loopback address, that announces and messages itself over UDP. Runs inside a
 * network namespace of its own (unshare -n), as the README's test command does.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

  /**
   * This device's MAC as AppInitializerTest sets it up; the peers trust it, and queued files are
   * addressed to it.
   */
  static final String ME = AppInitializerTest.MAC;

  /**
   * Holds every peer home and every written file; JUnit removes it after each test.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The other device: its own home, key and server */
  final class Peer {
    final String mac, ip;
    final File home;
    final PhotorSync sync;

    /**
     * The peer adds this device with the app's own public key before it starts, then waits for its
     * port so that later packets find it listening; the final merge gives the app the peer's key,
     * version 1.
     */
    Peer(String mac, String ip) throws Exception {
      this.mac = mac;
      this.ip = ip;
      home = tmp.newFolder(ip);
      // The engine's library goes under home + "/lib", and the known devices are stored in home.
      sync = new PhotorSync(PhotorSyncTest.install(home, ip), home + "/lib", new DeviceStore(home.getPath()));
      Device me = new Device();
      me.setId(ME);
      me.setPublicKey(SyncManager.getInstance().device.getPublicKey());
      sync.addDevices(Collections.singletonList(me));
      sync.start(new PhotorSyncTest.Recorder());
      PhotorSyncTest.awaitPort(ip);
      // the app learns the peer as a shooter with its key, as an invite or its settings bring it
      new ServiceLocator().getImageRepository().mergeShooter(
          new Shooter(null, mac, "Pat", null, null, sync.getPublicKey(), null, 1), null);
    }

    /** A photo of the peer queued for this device in the trip's folder of the peer */
    byte[] queuePhoto(String tripId, String name) throws Exception {
      // Returns the photo's bytes so the test can compare them with the file that arrives.
      File photo = GalleryFixture.photo(tmp.newFolder(), name, "Pat");
      return queue(FileDetails.tripShooterName(tripId, mac), name, Files.readAllBytes(photo.toPath()));
    }

    /**
     * Writes bytes to a new file and hands that single path to moveFiles under folderId, addressed
     * only to ME; it returns the same bytes.
     */
    byte[] queue(String folderId, String name, byte[] bytes) throws Exception {
      File file = new File(tmp.newFolder(), name);
      Files.write(file.toPath(), bytes);
      Map<String, Collection<String>> files = new HashMap<>();
      files.put(folderId, Collections.singletonList(file.getPath()));
      sync.moveFiles(files, Collections.singletonList(ME));
      return bytes;
    }

    /** Announces the peer; the pull that this starts finds nothing yet */
    void announceAndAwaitEmptyPull() throws Exception {
      // Command "1" with no text.
      udp("1", null);
      // Waits until the tracker shows this first pull "In Sync" with nothing sent, so a file
      // queued afterwards can only arrive through a later trigger.
      await(() -> ComponentProvider.getTracker().completions.get(mac) != null
          && "In Sync".equals(ComponentProvider.getTracker().completions.get(mac).syncStatus)
          && DeviceSync.getInstance(mac).sentCount.get() == 0);
    }

    /** A discovery packet of the peer: "1" announces, "4" carries a message */
    void udp(String command, String text) throws Exception {
      // Sends from this peer's own MAC and loopback address.
      SyncJobsTest.udp(mac, ip, command, text);
    }
  }

  static void udp(String mac, String ip, String command, String text) throws Exception {
    // Text is "<command> [<mac>] 21210" plus " <text>" when given; for example udp("4", "push-X")
    // from the c2 peer gives "4 [02:00:00:00:00:c2] 21210 push-X". The app stores ip + ":21210" as
    // the sender's address.
    byte[] packet = (command + " [" + mac + "] 21210" + (text == null ? "" : " " + text)).getBytes();
    // Bound to the peer's own loopback address, so the packet comes from it; port 0 takes any free
    // port.
    try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(ip, 0))) {
      socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("127.0.0.1"), 21212));
    }
  }

  /** Waits on the main thread, which runs what the app posts to it meanwhile (image loading) */
  static void await(Callable<Boolean> condition) throws Exception {
    // At most 150 tries 100 ms apart, about 15 seconds; the final assertTrue checks once more and
    // fails the test if the condition never came true.
    for (int i = 0; i < 150 && !condition.call(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.call());
  }

  /** Filing a received photo ends with the album's new-photo notification; a test waits for it */
  static void awaitNewPhotoNotice(String tripId) throws Exception {
    // Looks for the notification with tag tripId and id 102.
    await(() -> shadowOf(AppConfig.app.getSystemService(NotificationManager.class)).getNotification(tripId, 102) != null);
  }

  /**
   * Static, so it keeps counting across all tests in the same JVM.
   */
  private static int ids;

  /** An album id as DeviceIds.generateId() makes them, one second apart each */
  static String newId(String owner) {
    // With the current second s and ids at 3, owner "02:00:00:00:00:c1" gives "02-00-00-00-00-c1_"
    // followed by s+3; adding ids keeps ids made in the same second distinct.
    return owner.replace(':', '-') + "_" + (System.currentTimeMillis() / 1000 + ids++);
  }

  /** An album of this device and the peer, saved as the app saves albums */
  static TripBO album(String peer, String jobId) {
    TripBO trip = new TripBO();
    trip.setId(newId(ME));
    trip.setName("Beach");
    trip.setDesc("");
    trip.setOwnerMac(ME);
    trip.setStartDate(new Date());
    trip.setEndDate(new Date());
    trip.setVersion(1L);
    trip.setTripShooters(Arrays.asList(ME, peer));
    new ServiceLocator().getContactRepository().saveTrip(trip, jobId);
    return trip;
  }

  @Before
  public void startApp() throws Exception {
    // the app's own broadcasts come back to it here
    System.setProperty("photor.broadcast", "127.0.0.1");
    // Installs the engine files into the app's data directory, bound to 127.0.0.1.
    PhotorSyncTest.install(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), "127.0.0.1");
    // Registers GalleryFixture's provider under the "media" authority, so the app's media queries
    // reach it.
    Robolectric.setupContentProvider(GalleryFixture.MediaStoreProvider.class, "media");
    // The device is set up before the process starts.
    AppInitializerTest.setUpDevice();
    AppInitializerTest.startProcess();
    // started: the own announce lists this device, and its server answers
    await(() -> SyncManager.getInstance().peerAddresses.getAddress(ME) != null);
    PhotorSyncTest.awaitPort("127.0.0.1");
  }

  @Test
  public void announcedPeerIsPulledAndItsPhotoFiledInTheAlbum() throws Exception {
    // Each test has its own MAC and its own loopback address, so peers of different tests do not
    // share a home or an address.
    Peer peer = new Peer("02:00:00:00:00:c1", "127.0.0.11");
    TripBO trip = album(peer.mac, null);
    byte[] bytes = peer.queuePhoto(trip.getId(), "p.jpg");
    List<Object> events = Collections.synchronizedList(new ArrayList<>());
    // A synchronized list, because await reads it while events may arrive from other threads.
    EventBusProvider.getInstance().subscribeTopic(trip.getId(), events::add);

    // The announce alone starts the pull.
    peer.udp("1", null);

    File photo = new File(TripDirectories.getTripDirectory(trip.getId(), peer.mac), "p.jpg");
    // The size is awaited first and the bytes are compared only after the notification, so the
    // file is complete when it is read.
    await(() -> photo.length() == bytes.length);
    awaitNewPhotoNotice(trip.getId());
    assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
    await(() -> events.stream().anyMatch(e -> e instanceof ImageEvent));
    // The first ImageEvent must point at the filed photo on the sync_event channel.
    ImageEvent event = (ImageEvent) events.stream().filter(e -> e instanceof ImageEvent).findFirst().get();
    assertEquals(photo.getAbsolutePath(), event.path);
    assertEquals(EventConstants.EventChannel.sync_event, event.channel);
    await(() -> "In Sync".equals(ComponentProvider.getTracker().completions.get(peer.mac).syncStatus));
    assertEquals(peer.ip + ":21210", SyncManager.getInstance().peerAddresses.getAddress(peer.mac));
    // The received file's record lists this device in inSync.
    assertTrue(SyncManager.getInstance().fileSync.syncFileDao.findByTripIdOwnerFileName(trip.getId(), peer.mac, "p.jpg")
        .inSync.contains(ME));
  }

  @Test
  public void newPhotoIsQueuedAndPushedWhenThePeerAsksAndIdentityIsAnswered() throws Exception {
    List<String> packets = Collections.synchronizedList(new ArrayList<>());
    // Collects every message logged on "SD_UDP" at FINE or above, so the test can find the packets
    // the app sends.
    Logger udpLog = Logger.getLogger("SD_UDP");
    udpLog.setLevel(Level.FINE);
    udpLog.addHandler(new Handler() {
      public void publish(LogRecord record) { packets.add(record.getMessage()); }
      public void flush() { }
      public void close() { }
    });
    Peer peer = new Peer("02:00:00:00:00:c2", "127.0.0.12");
    TripBO trip = album(peer.mac, null);
    // The photo is written into this device's own folder of the album.
    File photo = GalleryFixture.photo(TripDirectories.getTripDirectory(trip.getId(), ME), "m.jpg", "Beach");
    // The engine's name for it: this device's folder of the trip, then "/m.jpg".
    String queued = FileDetails.tripShooterName(trip.getId(), ME) + "/m.jpg";

    // Publishing the new-image event queues the photo; the next line expects it listed for the
    // peer at once, with no wait.
    EventBusProvider.getInstance().publish(trip.getId(), GalleryFixture.newImage(photo));

    assertEquals(Collections.singletonList(queued), SyncManager.getInstance().engine.listFiles(peer.mac));
    // The peer's "push-ME" message asks this device to push its pending files.
    peer.udp("4", "push-" + ME);
    // The peer's engine files the push under sync/received/ with the same folder path.
    File pushed = new File(peer.home, "sync/received/" + queued);
    await(() -> pushed.length() == photo.length());
    // delivered: no longer pending for the peer
    await(() -> SyncManager.getInstance().engine.listFiles(peer.mac).isEmpty());

    // "wru-ME" asks for this device's identity; the expected reply is "iam-", the peer's MAC, then
    // syncthingId with "@localhost" replaced by "@#".
    peer.udp("4", "wru-" + ME);
    await(() -> packets.toString().contains("4 [" + ME + "] 21210 iam-" + peer.mac + "-"
        + AppConfig.syncthingId.replace("@localhost", "@#")));
  }

  @Test
  public void newDataNoticeOfAnAlbumStartsAPull() throws Exception {
    Peer peer = new Peer("02:00:00:00:00:c6", "127.0.0.16");
    TripBO trip = album(peer.mac, null);
    // After this empty pull, only the album notice below can bring q.jpg.
    peer.announceAndAwaitEmptyPull();
    byte[] bytes = peer.queuePhoto(trip.getId(), "q.jpg");
    // on Wi-Fi (on mobile data the app asks the peer to push instead)
    shadowOf(AppConfig.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

    // the peer tells that the album changed, as its PushTask does
    peer.udp("4", trip.getId());

    File photo = new File(TripDirectories.getTripDirectory(trip.getId(), peer.mac), "q.jpg");
    await(() -> photo.length() == bytes.length);
    awaitNewPhotoNotice(trip.getId());
  }

  @Test
  public void unreachablePeerIsReportedAndItsAddressDropped() throws Exception {
    // Known with a key, but no engine serves at 127.0.0.13.
    String mac = "02:00:00:00:00:c3";
    new ServiceLocator().getImageRepository().mergeShooter(
        new Shooter(null, mac, "Lou", null, null, "AAAAnobodysKey lou@localhost", null, 1), null);
    // announced where nobody serves
    udp(mac, "127.0.0.13", "1", null);

    // The tracker must report "Device Unreachable" first; afterwards the peer's address must be
    // removed from peerAddresses.
    await(() -> ComponentProvider.getTracker().completions.get(mac) != null
        && "Device Unreachable".equals(ComponentProvider.getTracker().completions.get(mac).syncStatus));
    await(() -> SyncManager.getInstance().peerAddresses.getAddress(mac) == null);
  }

  @Test
  public void syncNowPullsAllPeersUnderItsNotificationAndWakesUntilThePhotoArrives() throws Exception {
    Peer peer = new Peer("02:00:00:00:00:c4", "127.0.0.14");
    TripBO trip = album(peer.mac, null);
    peer.announceAndAwaitEmptyPull();
    byte[] bytes = peer.queuePhoto(trip.getId(), "n.jpg");

    // startSync starts a service for the peer's folder of the trip and n.jpg; its intent is taken
    // from the application's started services.
    WifiDirectManager.getInstance().startSync(trip, FileDetails.tripShooterName(trip.getId(), peer.mac), "n.jpg");
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    // Robolectric builds and creates the service, but onHandleIntent is called directly.
    SyncNowService service = Robolectric.buildIntentService(SyncNowService.class, intent).create().get();
    // on a worker thread, as an IntentService handles its intents
    Thread worker = new Thread(() -> service.onHandleIntent(intent));
    worker.start();
    // When the worker ends, the sync has finished, so the photo is checked right away, without
    // waiting.
    await(() -> !worker.isAlive());

    File photo = new File(TripDirectories.getTripDirectory(trip.getId(), peer.mac), "n.jpg");
    assertEquals(bytes.length, photo.length());
    awaitNewPhotoNotice(trip.getId());
    // Foreground notification 1338 is shown and then stopped, and the wake lock tagged
    // "PENDING_SYNC_WAKE_LOCK" is released by the end.
    assertEquals(1338, shadowOf(service).getLastForegroundNotificationId());
    assertTrue(shadowOf(service).isForegroundStopped());
    assertEquals("PENDING_SYNC_WAKE_LOCK", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void albumAndDeviceSettingsAndCommentsTravelWithThePhotos() throws Exception {
    Peer peer = new Peer("02:00:00:00:00:c5", "127.0.0.15");
    // saving a change of an album or of this device here writes its settings and queues them for the members
    TripBO trip = album(peer.mac, null);
    trip.setName("Sea");
    trip.setVersion(2L);
    // Saved again at version 2, with ME as the second argument.
    new ServiceLocator().getContactRepository().saveTrip(trip, ME);
    String settings = FileDetails.tripSettingsName(trip.getId()) + "/settings.json";
    // The album's settings.json, under the trip's settings folder, must be queued for the peer.
    await(() -> SyncManager.getInstance().engine.listFiles(peer.mac).contains(settings));
    Shooter me = new ServiceLocator().getImageRepository().findByMac(ME);
    me.setName("Me");
    me.setVersion(me.getVersion() + 1);
    // Bumping this device's shooter version and merging it queues its own settings.json the same
    // way.
    new ServiceLocator().getImageRepository().mergeShooter(me, ME);
    String mine = FileDetails.forShooter(ME).folderId + "/settings.json";
    await(() -> SyncManager.getInstance().engine.listFiles(peer.mac).contains(mine));

    // the peer renames its album, which this device has joined, and itself: both arrive with its next sync
    TripBO theirs = new TripBO();
    // An album owned by the peer, saved here at version 1 with a null jobId, as one this device
    // has joined.
    theirs.setId(newId(peer.mac));
    theirs.setName("Hills");
    theirs.setDesc("");
    theirs.setOwnerMac(peer.mac);
    theirs.setStartDate(new Date());
    theirs.setEndDate(new Date());
    theirs.setVersion(1L);
    theirs.setTripShooters(Arrays.asList(peer.mac, ME));
    new ServiceLocator().getContactRepository().saveTrip(theirs, null);
    theirs.setName("Peaks");
    theirs.setVersion(2L);
    // The queued copy carries version 2 and the name "Peaks", one version above what this device
    // stored.
    peer.queue(FileDetails.tripSettingsName(theirs.getId()), "settings.json", AppConfig.gson.toJson(theirs).getBytes());
    // The peer's shooter at version 2 under a new name, serialized through ShooterMapper with the
    // app's gson.
    Shooter renamed = new Shooter(null, peer.mac, "Patricia", null, null, peer.sync.getPublicKey(), null, 2);
    peer.queue(FileDetails.forShooter(peer.mac).folderId, "settings.json",
        AppConfig.gson.toJson(ShooterMapper.toShooterBO(renamed)).getBytes());
    // and its comment in this device's album, in its comments file
    Message comment = new Message(null, trip.getId(), ME, "0", peer.mac, new Date(), "Nice", false);
    // Goes to the peer's folder of this device's album, under "messages/" plus ME with ':'
    // replaced by '-', as file "0.txt"; the content is a newline followed by the comment's JSON.
    peer.queue(FileDetails.tripShooterName(trip.getId(), peer.mac) + "/messages/" + ME.replace(':', '-'), "0.txt",
        ("\n" + AppConfig.gson.toJson(comment)).getBytes());

    // One announce brings all three files.
    peer.udp("1", null);

    await(() -> "Peaks".equals(new ServiceLocator().getContactRepository().getTrip(theirs.getId()).getName()));
    await(() -> "Patricia".equals(new ServiceLocator().getImageRepository().findByMac(peer.mac).getName()));
    // The comment's notification is tagged with the absolute path of "0" in this device's album
    // folder and has id 104.
    String chat = new File(TripDirectories.getTripDirectory(trip.getId(), ME), "0").getAbsolutePath();
    await(() -> shadowOf(AppConfig.app.getSystemService(NotificationManager.class)).getNotification(chat, 104) != null);
    // Exactly one unread message for entity "0" must result.
    assertEquals(1, new ServiceLocator().getMessageService().findByEntityUnread(trip.getId(), ME, "0").size());
  }

  @Test
  public void malformedSettingsOfAPeerAreNotTaken() throws Exception {
    String peer = "02:00:00:00:00:c7";
    File file = tmp.newFile("settings.json");
    // The content is JSON cut off after its first key.
    Files.write(file.toPath(), "{\"name\":".getBytes());
    // The listener is called directly, with no network involved.
    SyncEventListener listener = new SyncEventListener(AppConfig.gson);
    assertFalse(listener.onFileReceived(peer, file, FileDetails.forShooter(peer).folderId, "settings.json"));
    // The answer is false for a shooter's settings folder and for a new album's settings folder
    // alike.
    assertFalse(listener.onFileReceived(peer, file, FileDetails.tripSettingsName(newId(peer)), "settings.json"));
  }
}
