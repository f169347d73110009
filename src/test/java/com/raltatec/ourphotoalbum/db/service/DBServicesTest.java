/*
 * Checks the database services against the app's trip database under Robolectric: trips with their
 * member shooters, trip order, shooters, comment messages and image upload status. Each test
 * builds generated ids, MAC strings and message entity keys from the key made in setUp. Listings
 * are filtered by that prefix and counts are compared with a value read before inserting, so rows
 * from other tests in the same process change no result. Several checks read back through a second
 * session from DAOFactory, so they see what reached the database and not entities held by the
 * session that wrote them.
 */
package com.raltatec.ourphotoalbum.db.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.DAOFactory;
import com.raltatec.ourphotoalbum.db.model.Images.UploadStatus;
import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.TripDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app opens the trips database once per process (DAOFactory), so each test uses keys of its own. */
@RunWith(RobolectricTestRunner.class)
public class DBServicesTest {
  /**
   * Prefix for every row this test writes; set fresh before each test.
   */
  private String key;

  @Before
  public void setUp() {
    // nanoTime moves forward between tests, so each test gets a different decimal string, for
    // example "98765432100".
    key = Long.toString(System.nanoTime());
  }

  /**
   * The MAC is key + name, so findByMac(key + "b") finds exactly this row. The name stays plain so
   * assertions can compare "a", "b" and so on. The shooter is returned after add, so the caller
   * can pass it to a trip or update it.
   */
  private Shooter addShooter(ShooterDBService shooters, String name) {
    Shooter shooter = new Shooter(null, key + name, name, null, null, null, null, 1);
    shooters.add(shooter);
    return shooter;
  }

  /**
   * A sorted set makes member checks ignore the order the links come back in, and duplicates
   * collapse.
   */
  private static TreeSet<String> names(List<Shooter> shooters) {
    TreeSet<String> names = new TreeSet<>();
    for (Shooter shooter : shooters) {
      names.add(shooter.getName());
    }
    return names;
  }

  @Test
  public void tripIsSavedWithItsMembersUpdatedAndDeletedWithItsLinks() {
    ShooterDBService shooters = new ShooterDBService(DAOFactory.instance().newSession());
    Shooter a = addShooter(shooters, "a");
    Shooter b = addShooter(shooters, "b");
    Shooter c = addShooter(shooters, "c");
    // This service comes from ServiceLocator and uses a different session from the
    // ShooterDBService above.
    TripDBService trips = new ServiceLocator().getTripService();
    long before = trips.count();

    Trip trip = new Trip();
    trip.setGeneratedId(key);
    trip.setName("Goa");
    trip.addShooter(a);
    trip.addShooter(b);
    long id = trips.addNewTrip(trip);
    assertEquals(before + 1, trips.count());

    // Loading through TripDatabase as the gallery does, by generated id, also checks that the id
    // returned by addNewTrip is the stored row's id.
    TripDatabase gallery = new TripDatabase();
    Trip loaded = gallery.tripDao.findByGeneratedId(key);
    assertEquals(id, (long) loaded.getId());
    assertEquals(new TreeSet<>(Arrays.asList("a", "b")), names(loaded.getAllIntermediateShooters()));
    // Drop a and add c, then updateTrip must rewrite the member links: {a, b} becomes {b, c}.
    loaded.removeShooter(a);
    loaded.addShooter(c);
    loaded.setName("Goa 2");
    gallery.service.updateTrip(loaded);

    // A new session makes the assertions read the database rather than entities cached by the
    // session that did the update.
    Trip fresh = new TripDBService(DAOFactory.instance().newSession()).findById(id);
    assertEquals("Goa 2", fresh.getName());
    assertEquals(new TreeSet<>(Arrays.asList("b", "c")), names(fresh.getAllIntermediateShooters()));

    // Deleting the trip must remove its links too: afterwards b still exists but its tripShooters
    // list is empty.
    trips.deleteTrip(id);
    assertNull(trips.findById(id));
    assertEquals(before, trips.count());
    ShooterDBService freshShooters = new ShooterDBService(DAOFactory.instance().newSession());
    assertTrue(freshShooters.findByMac(key + "b").getTripShooters().isEmpty());
  }

  @Test
  public void tripsListLiveFirstThenByLatestEndAndStartDate() {
    TripDBService trips = new TripDBService(DAOFactory.instance().newSession());
    // Each row is name, live flag and end date in ms. Every start date is 1 ms, so only the live
    // flag and the end date can decide the order.
    String[][] rows = {{"pastLate", "false", "300"}, {"liveEarly", "true", "100"},
        {"liveLate", "true", "200"}};
    for (String[] row : rows) {
      Trip trip = new Trip(null, key + row[0], row[0], null, new Date(1), new Date(Long.parseLong(row[2])),
          false, null, 1, Boolean.parseBoolean(row[1]));
      trips.addNewTrip(trip);
    }

    List<String> order = new ArrayList<>();
    for (Trip trip : trips.fetchTrips()) {
      // String.valueOf keeps a null generated id on another test's row from throwing.
      if (String.valueOf(trip.getGeneratedId()).startsWith(key)) {
        order.add(trip.getName());
      }
    }
    // Live trips come first, latest end first (liveLate 200 before liveEarly 100). The past trip
    // comes last even though its end, 300, is the latest of the three.
    assertEquals(Arrays.asList("liveLate", "liveEarly", "pastLate"), order);
    // The ongoing list may hold rows from other tests, so this only checks that each one is live.
    for (Trip ongoing : trips.findOngoingTrip()) {
      assertTrue(ongoing.getLive());
    }
  }

  @Test
  public void shootersAreAddedUpdatedFoundListedByNameAndDeleted() {
    ShooterDBService shooters = new ShooterDBService(DAOFactory.instance().newSession());
    long before = shooters.count();
    Shooter zed = addShooter(shooters, "zed");
    addShooter(shooters, "amy");
    assertEquals(before + 2, shooters.count());

    // The alias is changed through the first service and read through the other session, so it
    // must have been written to the database.
    zed.setAlias("Z");
    shooters.update(zed);
    ShooterDBService other = new ShooterDBService(DAOFactory.instance().newSession());
    assertEquals("Z", other.findByMac(key + "zed").getAlias());

    List<String> order = new ArrayList<>();
    for (Shooter shooter : other.fetchMasterList()) {
      // Filtered by the MAC prefix, because names alone could match rows from other tests.
      if (shooter.getMacAddr().startsWith(key)) {
        order.add(shooter.getName());
      }
    }
    // The master list is ordered by name: amy comes before zed even though zed was added first.
    assertEquals(Arrays.asList("amy", "zed"), order);

    // The delete shows in the other session as well, and the count drops back to before + 1 (amy
    // remains).
    shooters.delete(zed);
    assertNull(other.findByMac(key + "zed"));
    assertEquals(before + 1, shooters.count());
  }

  @Test
  public void commentsAreKeptPerEntityInDateOrderAndMarkedRead() {
    MessageDBService messages = new ServiceLocator().getMessageService();
    // The entity is (key, "owner", "img.jpg"). The later message is added first, so the order
    // checked below comes from the dates and not from insertion order.
    Message later = new Message(null, key, "owner", "img.jpg", "actor", new Date(2000), "second", false);
    Message earlier = new Message(null, key, "owner", "img.jpg", "actor", new Date(1000), "first", false);
    messages.add(later);
    messages.add(earlier);
    messages.add(new Message(null, key, "owner", "other.jpg", "actor", new Date(1000), "elsewhere", false));

    // alreadyExists matches a message with the same entity and date even when the text differs
    // ("x" against "first"); the same entity at date 3000 does not match.
    assertTrue(messages.alreadyExists(new Message(null, key, "owner", "img.jpg", "actor", new Date(1000), "x", false)));
    assertFalse(messages.alreadyExists(new Message(null, key, "owner", "img.jpg", "actor", new Date(3000), "x", false)));
    // The row for other.jpg belongs to another entity and is not counted.
    assertEquals(2, messages.countByEntity(key, "owner", "img.jpg"));
    List<Message> thread = messages.findByEntity(key, "owner", "img.jpg");
    assertEquals("first", thread.get(0).getMessage());
    assertEquals("second", thread.get(1).getMessage());

    // update takes a list. Once "first" is saved as read, only "second" is left unread.
    earlier.setRead(true);
    messages.update(Arrays.asList(earlier));
    List<Message> unread = messages.findByEntityUnread(key, "owner", "img.jpg");
    assertEquals(1, unread.size());
    assertEquals("second", unread.get(0).getMessage());

    // Deleting by entity removes both img.jpg messages and leaves the other.jpg row.
    messages.delete(key, "owner", "img.jpg");
    assertEquals(0, messages.countByEntity(key, "owner", "img.jpg"));
    assertEquals(1, messages.countByEntity(key, "owner", "other.jpg"));
  }

  @Test
  public void imageUploadStatusIsKeptByPathAndDeleted() {
    // Built on the ServiceLocator's session rather than on a new one from DAOFactory.
    ImagesDBService images = new ImagesDBService(new ServiceLocator().daoSession);
    String path = "/sdcard/" + key + ".jpg";
    // The first call for a path inserts a row and returns its id. With status uploading, no upload
    // date is set.
    long id = images.updateUploadStatus(path, UploadStatus.uploading);
    assertNull(images.findByPath(path).getUploadDate());

    // A second call for the same path returns the same id, so it updates in place. Uploaded is
    // stored as the string "uploaded" and sets an upload date.
    assertEquals(id, images.updateUploadStatus(path, UploadStatus.uploaded));
    assertEquals("uploaded", images.findByPath(path).getUploadStatus());
    assertNotNull(images.findByPath(path).getUploadDate());

    images.delete(path);
    assertNull(images.findByPath(path));
  }
}
