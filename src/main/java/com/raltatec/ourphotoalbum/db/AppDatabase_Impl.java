/*
 * Opens the app's Room database for four tables (sync_file, dynamic_job, nearby_shooter,
 * connection_history) and hands out one DAO per table. createOpenHelper wraps a RoomOpenHelper
 * delegate that creates or drops the tables, runs registered callbacks, and after a migration
 * checks each table's real shape against the expected one, failing on any mismatch.
 * createInvalidationTracker watches the same four tables so change observers are notified. Each
 * DAO getter creates its DAO lazily, at most once, with double-checked locking on this instance,
 * and every DAO is built on this shared database object.
 */
package com.raltatec.ourphotoalbum.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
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

public class AppDatabase_Impl extends AppDatabase {
  /**
   * The DAO fields are volatile so that the unlocked first read in each getter sees a fully
   * constructed DAO that another thread published.
   */
  private volatile ConnectionHistoryDao _connectionHistoryDao;

  private volatile DynamicJobDao _dynamicJobDao;

  private volatile NearbyShooterDao _nearbyShooterDao;

  private volatile SyncFileDao _syncFileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 4 and the identity string passed at the end of this call let RoomOpenHelper
    // decide whether to create, migrate or reject the database on disk. That string must be the
    // same value that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key allows one row per trip, owner and file name, so writing the
        // same triple again hits the existing row instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sync_file` (`tripId` TEXT NOT NULL, `owner` TEXT NOT NULL, `fileName` TEXT NOT NULL, `need` INTEGER NOT NULL, `inSync` TEXT, `oosSync` TEXT, PRIMARY KEY(`tripId`, `owner`, `fileName`))");
        // With AUTOINCREMENT, SQLite never reuses an id, even after the row holding the highest id
        // has been deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dynamic_job` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jobType` TEXT, `params` TEXT, `attempts` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `nearby_shooter` (`id` TEXT NOT NULL, `publicKey` TEXT, `name` TEXT, `deviceName` TEXT, `version` INTEGER NOT NULL, `lastSeen` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // This non-unique index on lastSeen must also appear in the expected index set in
        // validateMigration, or validation fails for nearby_shooter.
        _db.execSQL("CREATE  INDEX `index_nearby_shooter_lastSeen` ON `nearby_shooter` (`lastSeen`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `connection_history` (`id` TEXT NOT NULL, `lastFailedAttempt` INTEGER NOT NULL, `consecutiveFailureCount` INTEGER NOT NULL, `lastSuccessfulAttempt` INTEGER NOT NULL, `lastSeen` INTEGER NOT NULL, `justNotified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds a single row with id 42. INSERT OR REPLACE overwrites that row
        // instead of adding more, so the stored identity always matches the string given to
        // RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0d11634e5f17ecb6f4566e7eb4204897\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped, and room_master_table is left in place. Room
        // calls this before recreating the schema when it discards the old data.
        _db.execSQL("DROP TABLE IF EXISTS `sync_file`");
        _db.execSQL("DROP TABLE IF EXISTS `dynamic_job`");
        _db.execSQL("DROP TABLE IF EXISTS `nearby_shooter`");
        _db.execSQL("DROP TABLE IF EXISTS `connection_history`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. Otherwise they run in list order,
        // indexed by position.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened connection is stored for the base class, and change tracking is set up on it
        // before any user onOpen callback runs, so those callbacks already work against a tracked
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected column is TableInfo.Column(name, type, notNull, primaryKeyPosition).
        // Position 0 means the column is not in the key, and 1 to 3 give the order within the
        // composite key, so tripId=1, owner=2, fileName=3 matches PRIMARY KEY(tripId, owner,
        // fileName).
        final HashMap<String, TableInfo.Column> _columnsSyncFile = new HashMap<String, TableInfo.Column>(6);
        _columnsSyncFile.put("tripId", new TableInfo.Column("tripId", "TEXT", true, 1));
        _columnsSyncFile.put("owner", new TableInfo.Column("owner", "TEXT", true, 2));
        _columnsSyncFile.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 3));
        _columnsSyncFile.put("need", new TableInfo.Column("need", "INTEGER", true, 0));
        _columnsSyncFile.put("inSync", new TableInfo.Column("inSync", "TEXT", false, 0));
        _columnsSyncFile.put("oosSync", new TableInfo.Column("oosSync", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncFile = new TableInfo("sync_file", _columnsSyncFile, _foreignKeysSyncFile, _indicesSyncFile);
        // TableInfo.read reads the table's actual columns, foreign keys and indices from the
        // migrated database. If they differ from the expected set, equals is false and the
        // exception describes both versions, which stops the database from opening.
        final TableInfo _existingSyncFile = TableInfo.read(_db, "sync_file");
        if (! _infoSyncFile.equals(_existingSyncFile)) {
          throw new IllegalStateException("Migration didn't properly handle sync_file(com.raltatec.ourphotoalbum.db.model.SyncFile).\n"
                  + " Expected:\n" + _infoSyncFile + "\n"
                  + " Found:\n" + _existingSyncFile);
        }
        final HashMap<String, TableInfo.Column> _columnsDynamicJob = new HashMap<String, TableInfo.Column>(4);
        // The AUTOINCREMENT id is expected as a non-null INTEGER at key position 1. The nullable
        // jobType and params columns are expected with notNull set to false.
        _columnsDynamicJob.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDynamicJob.put("jobType", new TableInfo.Column("jobType", "TEXT", false, 0));
        _columnsDynamicJob.put("params", new TableInfo.Column("params", "TEXT", false, 0));
        _columnsDynamicJob.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDynamicJob = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDynamicJob = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDynamicJob = new TableInfo("dynamic_job", _columnsDynamicJob, _foreignKeysDynamicJob, _indicesDynamicJob);
        final TableInfo _existingDynamicJob = TableInfo.read(_db, "dynamic_job");
        if (! _infoDynamicJob.equals(_existingDynamicJob)) {
          throw new IllegalStateException("Migration didn't properly handle dynamic_job(com.raltatec.ourphotoalbum.db.model.DynamicJob).\n"
                  + " Expected:\n" + _infoDynamicJob + "\n"
                  + " Found:\n" + _existingDynamicJob);
        }
        final HashMap<String, TableInfo.Column> _columnsNearbyShooter = new HashMap<String, TableInfo.Column>(6);
        _columnsNearbyShooter.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsNearbyShooter.put("publicKey", new TableInfo.Column("publicKey", "TEXT", false, 0));
        _columnsNearbyShooter.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsNearbyShooter.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0));
        _columnsNearbyShooter.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsNearbyShooter.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNearbyShooter = new HashSet<TableInfo.ForeignKey>(0);
        // nearby_shooter is the only table that expects an index, sized for its single lastSeen
        // entry.
        final HashSet<TableInfo.Index> _indicesNearbyShooter = new HashSet<TableInfo.Index>(1);
        // The index is expected to be non-unique and to cover only lastSeen, exactly as it is
        // created in createAllTables.
        _indicesNearbyShooter.add(new TableInfo.Index("index_nearby_shooter_lastSeen", false, Arrays.asList("lastSeen")));
        final TableInfo _infoNearbyShooter = new TableInfo("nearby_shooter", _columnsNearbyShooter, _foreignKeysNearbyShooter, _indicesNearbyShooter);
        final TableInfo _existingNearbyShooter = TableInfo.read(_db, "nearby_shooter");
        if (! _infoNearbyShooter.equals(_existingNearbyShooter)) {
          throw new IllegalStateException("Migration didn't properly handle nearby_shooter(com.raltatec.ourphotoalbum.db.model.NearbyShooter).\n"
                  + " Expected:\n" + _infoNearbyShooter + "\n"
                  + " Found:\n" + _existingNearbyShooter);
        }
        final HashMap<String, TableInfo.Column> _columnsConnectionHistory = new HashMap<String, TableInfo.Column>(6);
        // connection_history is keyed only by its text id. All five counters and timestamps are
        // non-null INTEGER columns, so every row must supply them.
        _columnsConnectionHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsConnectionHistory.put("lastFailedAttempt", new TableInfo.Column("lastFailedAttempt", "INTEGER", true, 0));
        _columnsConnectionHistory.put("consecutiveFailureCount", new TableInfo.Column("consecutiveFailureCount", "INTEGER", true, 0));
        _columnsConnectionHistory.put("lastSuccessfulAttempt", new TableInfo.Column("lastSuccessfulAttempt", "INTEGER", true, 0));
        _columnsConnectionHistory.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", true, 0));
        _columnsConnectionHistory.put("justNotified", new TableInfo.Column("justNotified", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConnectionHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConnectionHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConnectionHistory = new TableInfo("connection_history", _columnsConnectionHistory, _foreignKeysConnectionHistory, _indicesConnectionHistory);
        final TableInfo _existingConnectionHistory = TableInfo.read(_db, "connection_history");
        if (! _infoConnectionHistory.equals(_existingConnectionHistory)) {
          throw new IllegalStateException("Migration didn't properly handle connection_history(com.raltatec.ourphotoalbum.db.model.ConnectionHistory).\n"
                  + " Expected:\n" + _infoConnectionHistory + "\n"
                  + " Found:\n" + _existingConnectionHistory);
        }
      }
    }, "0d11634e5f17ecb6f4566e7eb4204897");
    // The open helper is built by the factory given in the configuration, using the configured
    // database name and the version-checking callback above.
    final Context _context = configuration.context;
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker reports changes only for the tables listed here, so any table added to
    // createAllTables also has to be listed to be observed.
    return new InvalidationTracker(this, "sync_file","dynamic_job","nearby_shooter","connection_history");
  }

  @Override
  public SyncFileDao syncFileDao() {
    // The fast path returns an existing DAO without locking. The synchronized re-check makes sure
    // that only one DAO is ever created when several threads arrive at the same moment.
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
