/*
 * Checks the app's two stores: AppDatabase with its dynamic-job and nearby-shooter tables, and the
 * trips database opened through DaoMaster. The first two tests share the process-wide AppDatabase,
 * so each marks its rows with a per-test key and filters by it. The migration tests build an old
 * schema with raw SQL, set its version, close it, then open it through the app's code and read the
 * old rows back.
 */
package com.raltatec.ourphotoalbum.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.raltatec.ourphotoalbum.db.dao.DaoMaster;
import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.dao.DynamicJobDao;
import com.raltatec.ourphotoalbum.db.dao.ImagesDao;
import com.raltatec.ourphotoalbum.db.dao.NearbyShooterDao;
import com.raltatec.ourphotoalbum.db.dao.ShooterDao;
import com.raltatec.ourphotoalbum.db.dao.TripShooterDao;
import com.raltatec.ourphotoalbum.db.model.DynamicJob;
import com.raltatec.ourphotoalbum.db.model.NearbyShooter;
import com.raltatec.ourphotoalbum.db.service.MessageDBService;
import com.raltatec.ourphotoalbum.db.service.TripDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
  private Application app;
  private String key;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // A fresh key per test, so rows that other tests left in the shared database never match.
    key = Long.toString(System.nanoTime());
  }

  /**
   * Scans every job, since the key lives in the params map; returns null when no job carries this
   * key.
   */
  private DynamicJob findJob(DynamicJobDao dao) {
    for (DynamicJob job : dao.findAll()) {
      if (key.equals(job.params.get("tripId"))) {
        return job;
      }
    }
    return null;
  }

  @Test
  public void dynamicJobsAreQueuedWithTheirParamsRetriedAndRemoved() {
    DynamicJobDao dao = AppDatabase.getInstance().dynamicJobDao();
    HashMap<String, String> params = new HashMap<>();
    params.put("tripId", key);
    // params is stored with the row; findJob relies on reading the map back.
    dao.insertAll(new DynamicJob("notify", params));

    DynamicJob job = findJob(dao);
    assertEquals("notify", job.jobType);
    // The id is assigned on insert, so the constructed job carries none yet.
    assertTrue(job.id > 0);
    job.attempts++;
    // update finds the row by id; the changed attempts count is what is read back.
    dao.update(job);
    assertEquals(1, findJob(dao).attempts);

    dao.delete(job);
    // After delete the scan finds nothing and returns null.
    assertNull(findJob(dao));
  }

  @Test
  public void nearbyShootersAreUpsertedAndListedNewestFirstSinceATime() {
    NearbyShooterDao dao = AppDatabase.getInstance().nearbyShooterDao();
    dao.insertAll(new NearbyShooter(key + "a", "pk1", "A", "dev-a", 1, 1000),
        new NearbyShooter(key + "b", "pk", "B", "dev-b", 1, 1500),
        new NearbyShooter(key + "c", "pk", "C", "dev-c", 1, 999));
    // Same id as the first row: it replaces that row instead of adding one, with the new key,
    // version 2 and lastSeen 2000.
    dao.insertAll(new NearbyShooter(key + "a", "pk2", "A", "dev-a", 2, 2000));

    assertEquals("pk2", dao.findOneById(key + "a").publicKey);
    List<String> recent = new ArrayList<>();
    // With cutoff 1000: A (2000) and B (1500) pass and C (999) does not; newest first gives A then
    // B. A row seen at exactly 1000 would also pass.
    for (NearbyShooter shooter : dao.findByLastSeenGteOrderByLastSeenDesc(1000)) {
      // Other tests' rows are filtered out by the key prefix.
      if (shooter.id.startsWith(key)) {
        recent.add(shooter.name);
      }
    }
    assertEquals(Arrays.asList("A", "B"), recent);
  }

  @Test
  public void oldTripsDatabaseGainsReadAndLiveColumnsAndKeepsItsRows() {
    // Removes any file left from an earlier run so the old schema is built from scratch.
    app.deleteDatabase("trips-1007");
    SQLiteDatabase old = app.openOrCreateDatabase("trips-1007", 0, null);
    // TRIP as an older schema had it, without a live column.
    old.execSQL("CREATE TABLE \"TRIP\" (\"_id\" INTEGER PRIMARY KEY, \"GENERATED_ID\" TEXT, \"NAME\" TEXT, \"DESC\" TEXT,"
        + " \"START_DATE\" INTEGER, \"END_DATE\" INTEGER, \"HAS_DATA_IN_REMOVABLE_CARD\" INTEGER NOT NULL,"
        + " \"MESSAGING_GROUP_KEY\" TEXT, \"VERSION\" INTEGER NOT NULL)");
    // MESSAGE without a read column.
    old.execSQL("CREATE TABLE \"MESSAGE\" (\"_id\" INTEGER PRIMARY KEY, \"GENERATED_TRIP_ID\" TEXT NOT NULL,"
        + " \"ENTITY_OWNER_MAC\" TEXT NOT NULL, \"ENTITY_NAME\" TEXT NOT NULL, \"ACTOR_MAC\" TEXT NOT NULL,"
        + " \"ACTION_DATE\" INTEGER NOT NULL, \"MESSAGE\" TEXT NOT NULL)");
    // Tables this migration leaves alone are made with the current DAO schema; false means no IF
    // NOT EXISTS.
    ShooterDao.createTable(old, false);
    TripShooterDao.createTable(old, false);
    ImagesDao.createTable(old, false);
    old.execSQL("INSERT INTO TRIP (GENERATED_ID, NAME, HAS_DATA_IN_REMOVABLE_CARD, VERSION) VALUES (?, ?, 0, 1)",
        new Object[] {"g1", "Old trip"});
    old.execSQL("INSERT INTO MESSAGE (GENERATED_TRIP_ID, ENTITY_OWNER_MAC, ENTITY_NAME, ACTOR_MAC, ACTION_DATE, MESSAGE)"
        + " VALUES (?, ?, ?, ?, ?, ?)", new Object[] {"g1", "owner", "img.jpg", "actor", 1000, "hello"});
    // Version 1007 marks the file as the old schema, so opening it through DevOpenHelper upgrades
    // from 1007.
    old.setVersion(1007);
    old.close();

    // getWritableDatabase runs the upgrade before the session is created.
    DaoSession session = new DaoMaster(new DaoMaster.DevOpenHelper(app, "trips-1007", null).getWritableDatabase()).newSession();
    // The added live column reads true for the existing trip.
    assertTrue(new TripDBService(session).findByGeneratedId("g1").getLive());
    // The old message is found as unread, so the added read column starts unset for existing rows.
    assertEquals("hello", new MessageDBService(session).findByEntityUnread("g1", "owner", "img.jpg").get(0).getMessage());
  }

  @Test
  public void roomDatabaseOfVersionOneMigratesToFourAndKeepsItsRows() {
    // Starts from a version 1 file that has only sync_file and dynamic_job.
    app.deleteDatabase("room-db");
    SQLiteDatabase old = app.openOrCreateDatabase("room-db", 0, null);
    old.execSQL("CREATE TABLE `sync_file` (`tripId` TEXT NOT NULL, `owner` TEXT NOT NULL, `fileName` TEXT NOT NULL,"
        + " `need` INTEGER NOT NULL, `inSync` TEXT, `oosSync` TEXT, PRIMARY KEY(`tripId`, `owner`, `fileName`))");
    old.execSQL("CREATE TABLE `dynamic_job` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jobType` TEXT,"
        + " `params` TEXT, `attempts` INTEGER NOT NULL)");
    // One job row, whose survival shows the migration kept existing data.
    old.execSQL("INSERT INTO dynamic_job (jobType, params, attempts) VALUES (?, ?, 0)", new Object[] {"notify", "{}"});
    old.setVersion(1);
    old.close();

    // init opens room-db and migrates it step by step from version 1 to 4.
    AppDatabase.init(app);
    assertEquals(1, AppDatabase.getInstance().dynamicJobDao().count());
    NearbyShooterDao nearby = AppDatabase.getInstance().nearbyShooterDao();
    // nearby_shooter is not in the version 1 file; writing a row and reading version 3 back shows
    // the migration created it.
    nearby.insertAll(new NearbyShooter("id", "pk", "name", "device", 3, 10));
    assertEquals(3, nearby.findOneById("id").version);
  }
}
