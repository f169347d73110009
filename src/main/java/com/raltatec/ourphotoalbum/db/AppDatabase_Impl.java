package com.raltatec.ourphotoalbum.db;

import android.a.c.a.c_2;
import android.a.c.b.d;
import android.a.c.b.g;
import android.content.Context;

import com.raltatec.ourphotoalbum.db.dao.ConnectionHistoryDao;
import com.raltatec.ourphotoalbum.db.dao.ConnectionHistoryDao_Impl;
import com.raltatec.ourphotoalbum.db.dao.DynamicJobDao;
import com.raltatec.ourphotoalbum.db.dao.DynamicJobDao_Impl;
import com.raltatec.ourphotoalbum.db.dao.NearbyShooterDao;
import com.raltatec.ourphotoalbum.db.dao.NearbyShooterDao_Impl;
import com.raltatec.ourphotoalbum.db.dao.SyncFileDao;
import com.raltatec.ourphotoalbum.db.dao.SyncFileDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Database with four tables (sync_file, dynamic_job, nearby_shooter, connection_history). Each DAO
 * is created lazily, at most once per instance.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * The DAO fields are volatile so that a thread taking the unlocked fast path in a getter sees a
   * fully built DAO, not a half-published one.
   */
  private volatile ConnectionHistoryDao _connectionHistoryDao;

  private volatile DynamicJobDao _dynamicJobDao;

  private volatile NearbyShooterDao _nearbyShooterDao;

  private volatile SyncFileDao _syncFileDao;

  @Override
  protected c_2 createOpenHelper(android.a.c.b.a_2 configuration) {
    final g _openCallback = new g(configuration, new g.a_2(4) {
      @Override
      public void createAllTables(android.a.c.a.b_2 _db) {
        // The composite primary key (tripId, owner, fileName) allows one row per file name per
        // owner per trip. Inserting the same triple again conflicts.
        _db.c("CREATE TABLE IF NOT EXISTS `sync_file` (`tripId` TEXT NOT NULL, `owner` TEXT NOT NULL, `fileName` TEXT NOT NULL, `need` INTEGER NOT NULL, `inSync` TEXT, `oosSync` TEXT, PRIMARY KEY(`tripId`, `owner`, `fileName`))");
        _db.c("CREATE TABLE IF NOT EXISTS `dynamic_job` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jobType` TEXT, `params` TEXT, `attempts` INTEGER NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS `nearby_shooter` (`id` TEXT NOT NULL, `publicKey` TEXT, `name` TEXT, `deviceName` TEXT, `version` INTEGER NOT NULL, `lastSeen` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // There is no IF NOT EXISTS here, so this statement fails if the index already exists. Its
        // name and column must match the index expected in validateMigration.
        _db.c("CREATE  INDEX `index_nearby_shooter_lastSeen` ON `nearby_shooter` (`lastSeen`)");
        _db.c("CREATE TABLE IF NOT EXISTS `connection_history` (`id` TEXT NOT NULL, `lastFailedAttempt` INTEGER NOT NULL, `consecutiveFailureCount` INTEGER NOT NULL, `lastSuccessfulAttempt` INTEGER NOT NULL, `lastSeen` INTEGER NOT NULL, `justNotified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must equal the one passed with the callback at the end of the
        // constructor call; change both together. INSERT OR REPLACE keeps row 42 single when this
        // runs again.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0d11634e5f17ecb6f4566e7eb4204897\")");
      }

      @Override
      public void dropAllTables(android.a.c.a.b_2 _db) {
        // Only the four entity tables are dropped; room_master_table survives and is overwritten
        // by createAllTables.
        _db.c("DROP TABLE IF EXISTS `sync_file`");
        _db.c("DROP TABLE IF EXISTS `dynamic_job`");
        _db.c("DROP TABLE IF EXISTS `nearby_shooter`");
        _db.c("DROP TABLE IF EXISTS `connection_history`");
      }

      @Override
      protected void onCreate(android.a.c.a.b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i);
          }
        }
      }

      @Override
      public void onOpen(android.a.c.a.b_2 _db) {
        // mDatabase is set before the invalidation tracker is initialised with the same handle.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i);
          }
        }
      }

      @Override
      protected void validateMigration(android.a.c.a.b_2 _db) {
        final HashMap<String, android.a.c.b.b.a_2.a_3> _columnsSyncFile = new HashMap<String, android.a.c.b.b.a_2.a_3>(6);
        // The last argument mirrors each column's place in the primary key: tripId 1, owner 2,
        // fileName 3. Non-key columns use 0.
        _columnsSyncFile.put("tripId", new android.a.c.b.b.a_2.a_3("tripId", "TEXT", true, 1));
        _columnsSyncFile.put("owner", new android.a.c.b.b.a_2.a_3("owner", "TEXT", true, 2));
        _columnsSyncFile.put("fileName", new android.a.c.b.b.a_2.a_3("fileName", "TEXT", true, 3));
        // The true/false flag follows NOT NULL in the CREATE statement: need is NOT NULL, inSync
        // and oosSync may be null.
        _columnsSyncFile.put("need", new android.a.c.b.b.a_2.a_3("need", "INTEGER", true, 0));
        _columnsSyncFile.put("inSync", new android.a.c.b.b.a_2.a_3("inSync", "TEXT", false, 0));
        _columnsSyncFile.put("oosSync", new android.a.c.b.b.a_2.a_3("oosSync", "TEXT", false, 0));
        final HashSet<android.a.c.b.b.a_2.b_2> _foreignKeysSyncFile = new HashSet<android.a.c.b.b.a_2.b_2>(0);
        final HashSet<android.a.c.b.b.a_2.d> _indicesSyncFile = new HashSet<android.a.c.b.b.a_2.d>(0);
        final android.a.c.b.b.a_2 _infoSyncFile = new android.a.c.b.b.a_2("sync_file", _columnsSyncFile, _foreignKeysSyncFile, _indicesSyncFile);
        final android.a.c.b.b.a_2 _existingSyncFile = android.a.c.b.b.a_2.a(_db, "sync_file");
        if (! _infoSyncFile.equals(_existingSyncFile)) {
          throw new IllegalStateException("Migration didn't properly handle sync_file(com.raltatec.ourphotoalbum.db.model.SyncFile).\n"
                  + " Expected:\n" + _infoSyncFile + "\n"
                  + " Found:\n" + _existingSyncFile);
        }
        final HashMap<String, android.a.c.b.b.a_2.a_3> _columnsDynamicJob = new HashMap<String, android.a.c.b.b.a_2.a_3>(4);
        // id is the sole key column, so its key position is 1. AUTOINCREMENT does not appear in
        // the expected shape.
        _columnsDynamicJob.put("id", new android.a.c.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsDynamicJob.put("jobType", new android.a.c.b.b.a_2.a_3("jobType", "TEXT", false, 0));
        _columnsDynamicJob.put("params", new android.a.c.b.b.a_2.a_3("params", "TEXT", false, 0));
        _columnsDynamicJob.put("attempts", new android.a.c.b.b.a_2.a_3("attempts", "INTEGER", true, 0));
        final HashSet<android.a.c.b.b.a_2.b_2> _foreignKeysDynamicJob = new HashSet<android.a.c.b.b.a_2.b_2>(0);
        final HashSet<android.a.c.b.b.a_2.d> _indicesDynamicJob = new HashSet<android.a.c.b.b.a_2.d>(0);
        final android.a.c.b.b.a_2 _infoDynamicJob = new android.a.c.b.b.a_2("dynamic_job", _columnsDynamicJob, _foreignKeysDynamicJob, _indicesDynamicJob);
        final android.a.c.b.b.a_2 _existingDynamicJob = android.a.c.b.b.a_2.a(_db, "dynamic_job");
        if (! _infoDynamicJob.equals(_existingDynamicJob)) {
          throw new IllegalStateException("Migration didn't properly handle dynamic_job(com.raltatec.ourphotoalbum.db.model.DynamicJob).\n"
                  + " Expected:\n" + _infoDynamicJob + "\n"
                  + " Found:\n" + _existingDynamicJob);
        }
        final HashMap<String, android.a.c.b.b.a_2.a_3> _columnsNearbyShooter = new HashMap<String, android.a.c.b.b.a_2.a_3>(6);
        _columnsNearbyShooter.put("id", new android.a.c.b.b.a_2.a_3("id", "TEXT", true, 1));
        _columnsNearbyShooter.put("publicKey", new android.a.c.b.b.a_2.a_3("publicKey", "TEXT", false, 0));
        _columnsNearbyShooter.put("name", new android.a.c.b.b.a_2.a_3("name", "TEXT", false, 0));
        _columnsNearbyShooter.put("deviceName", new android.a.c.b.b.a_2.a_3("deviceName", "TEXT", false, 0));
        _columnsNearbyShooter.put("version", new android.a.c.b.b.a_2.a_3("version", "INTEGER", true, 0));
        _columnsNearbyShooter.put("lastSeen", new android.a.c.b.b.a_2.a_3("lastSeen", "INTEGER", true, 0));
        final HashSet<android.a.c.b.b.a_2.b_2> _foreignKeysNearbyShooter = new HashSet<android.a.c.b.b.a_2.b_2>(0);
        final HashSet<android.a.c.b.b.a_2.d> _indicesNearbyShooter = new HashSet<android.a.c.b.b.a_2.d>(1);
        // This must match the CREATE INDEX above: same name, non-unique, lastSeen only. Otherwise
        // validation of nearby_shooter throws.
        _indicesNearbyShooter.add(new android.a.c.b.b.a_2.d("index_nearby_shooter_lastSeen", false, Arrays.asList("lastSeen")));
        final android.a.c.b.b.a_2 _infoNearbyShooter = new android.a.c.b.b.a_2("nearby_shooter", _columnsNearbyShooter, _foreignKeysNearbyShooter, _indicesNearbyShooter);
        final android.a.c.b.b.a_2 _existingNearbyShooter = android.a.c.b.b.a_2.a(_db, "nearby_shooter");
        if (! _infoNearbyShooter.equals(_existingNearbyShooter)) {
          throw new IllegalStateException("Migration didn't properly handle nearby_shooter(com.raltatec.ourphotoalbum.db.model.NearbyShooter).\n"
                  + " Expected:\n" + _infoNearbyShooter + "\n"
                  + " Found:\n" + _existingNearbyShooter);
        }
        final HashMap<String, android.a.c.b.b.a_2.a_3> _columnsConnectionHistory = new HashMap<String, android.a.c.b.b.a_2.a_3>(6);
        _columnsConnectionHistory.put("id", new android.a.c.b.b.a_2.a_3("id", "TEXT", true, 1));
        _columnsConnectionHistory.put("lastFailedAttempt", new android.a.c.b.b.a_2.a_3("lastFailedAttempt", "INTEGER", true, 0));
        _columnsConnectionHistory.put("consecutiveFailureCount", new android.a.c.b.b.a_2.a_3("consecutiveFailureCount", "INTEGER", true, 0));
        _columnsConnectionHistory.put("lastSuccessfulAttempt", new android.a.c.b.b.a_2.a_3("lastSuccessfulAttempt", "INTEGER", true, 0));
        _columnsConnectionHistory.put("lastSeen", new android.a.c.b.b.a_2.a_3("lastSeen", "INTEGER", true, 0));
        _columnsConnectionHistory.put("justNotified", new android.a.c.b.b.a_2.a_3("justNotified", "INTEGER", true, 0));
        final HashSet<android.a.c.b.b.a_2.b_2> _foreignKeysConnectionHistory = new HashSet<android.a.c.b.b.a_2.b_2>(0);
        final HashSet<android.a.c.b.b.a_2.d> _indicesConnectionHistory = new HashSet<android.a.c.b.b.a_2.d>(0);
        final android.a.c.b.b.a_2 _infoConnectionHistory = new android.a.c.b.b.a_2("connection_history", _columnsConnectionHistory, _foreignKeysConnectionHistory, _indicesConnectionHistory);
        final android.a.c.b.b.a_2 _existingConnectionHistory = android.a.c.b.b.a_2.a(_db, "connection_history");
        if (! _infoConnectionHistory.equals(_existingConnectionHistory)) {
          throw new IllegalStateException("Migration didn't properly handle connection_history(com.raltatec.ourphotoalbum.db.model.ConnectionHistory).\n"
                  + " Expected:\n" + _infoConnectionHistory + "\n"
                  + " Found:\n" + _existingConnectionHistory);
        }
      }
    }, "0d11634e5f17ecb6f4566e7eb4204897");
    final Context _context = configuration.b;
    final c_2.b_2.a_2 _sqliteConfigBuilder = new c_2.b_2.a_2(_context);
    _sqliteConfigBuilder.b = configuration.c;
    // The callback is assigned on this line, so of the two checks below, only the field a check
    // can throw here.
    _sqliteConfigBuilder.c = _openCallback;
    if (_sqliteConfigBuilder.c == null) {
      throw new IllegalArgumentException("Must set a callback to create the configuration.");
    }
    if (_sqliteConfigBuilder.a == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final c_2.b_2 _sqliteConfig = new c_2.b_2(_sqliteConfigBuilder.a, _sqliteConfigBuilder.b, _sqliteConfigBuilder.c);
    return configuration.a.a(_sqliteConfig);
  }

  @Override
  protected d createInvalidationTracker() {
    // Change notifications cover only the tables named here; a table added to the schema must be
    // listed too.
    return new d(this, "sync_file","dynamic_job","nearby_shooter","connection_history");
  }

  @Override
  public SyncFileDao syncFileDao() {
    if (_syncFileDao != null) {
      return _syncFileDao;
    } else {
      synchronized(this) {
        if(_syncFileDao == null) {
          _syncFileDao = new SyncFileDao_Impl(this);
        }
        return _syncFileDao;
      }
    }
  }

  @Override
  public DynamicJobDao dynamicJobDao() {
    if (_dynamicJobDao != null) {
      return _dynamicJobDao;
    } else {
      synchronized(this) {
        if(_dynamicJobDao == null) {
          _dynamicJobDao = new DynamicJobDao_Impl(this);
        }
        return _dynamicJobDao;
      }
    }
  }

  @Override
  public NearbyShooterDao nearbyShooterDao() {
    if (_nearbyShooterDao != null) {
      return _nearbyShooterDao;
    } else {
      synchronized(this) {
        if(_nearbyShooterDao == null) {
          _nearbyShooterDao = new NearbyShooterDao_Impl(this);
        }
        return _nearbyShooterDao;
      }
    }
  }

  @Override
  public ConnectionHistoryDao connectionHistoryDao() {
    if (_connectionHistoryDao != null) {
      return _connectionHistoryDao;
    } else {
      synchronized(this) {
        if(_connectionHistoryDao == null) {
          _connectionHistoryDao = new ConnectionHistoryDao_Impl(this);
        }
        return _connectionHistoryDao;
      }
    }
  }
}
