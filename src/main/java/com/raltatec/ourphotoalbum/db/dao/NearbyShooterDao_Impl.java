/*
 * Implements NearbyShooterDao on a Room database, mapping NearbyShooter objects to the
 * nearby_shooter table. The constructor builds three statement adapters, for insert, delete and
 * update, that bind an object's fields into fixed SQL, and the write methods run them inside a
 * transaction. The read methods acquire a pooled RoomSQLiteQuery, bind any argument, map each
 * cursor row into a new NearbyShooter by column name, and in a finally block close the cursor and
 * release the query. All methods share the one RoomDatabase passed to the constructor.
 */
package com.raltatec.ourphotoalbum.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.raltatec.ourphotoalbum.db.model.NearbyShooter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class NearbyShooterDao_Impl implements NearbyShooterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNearbyShooter;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNearbyShooter;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfNearbyShooter;

  public NearbyShooterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNearbyShooter = new EntityInsertionAdapter<NearbyShooter>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means inserting a shooter whose id already exists replaces the stored
        // row instead of failing.
        return "INSERT OR REPLACE INTO `nearby_shooter`(`id`,`publicKey`,`name`,`deviceName`,`version`,`lastSeen`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NearbyShooter value) {
        // Nullable text fields bind NULL explicitly; version and lastSeen are primitive longs, so
        // they always bind a value.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.publicKey == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.publicKey);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.deviceName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceName);
        }
        stmt.bindLong(5, value.version);
        stmt.bindLong(6, value.lastSeen);
      }
    };
    this.__deletionAdapterOfNearbyShooter = new EntityDeletionOrUpdateAdapter<NearbyShooter>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id alone, ignoring the object's other fields; a null id binds NULL, and id =
        // NULL matches no row.
        return "DELETE FROM `nearby_shooter` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NearbyShooter value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfNearbyShooter = new EntityDeletionOrUpdateAdapter<NearbyShooter>(__db) {
      @Override
      public String createQuery() {
        // The id is bound into both SET and WHERE from the same value.id, so an update rewrites
        // the row with that id but never changes its key; UPDATE OR ABORT stops the statement on a
        // constraint violation.
        return "UPDATE OR ABORT `nearby_shooter` SET `id` = ?,`publicKey` = ?,`name` = ?,`deviceName` = ?,`version` = ?,`lastSeen` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NearbyShooter value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.publicKey == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.publicKey);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.deviceName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceName);
        }
        stmt.bindLong(5, value.version);
        stmt.bindLong(6, value.lastSeen);
        // Slot 7 is the WHERE placeholder, filled with the same id as slot 1.
        if (value.id == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.id);
        }
      }
    };
  }

  @Override
  public void insertAll(NearbyShooter... shooters) {
    // endTransaction commits only if setTransactionSuccessful was reached; an exception from the
    // adapter skips it, so the transaction is rolled back.
    __db.beginTransaction();
    try {
      // All given shooters share one transaction, so three passed shooters are written together
      // or, on failure, not at all.
      __insertionAdapterOfNearbyShooter.insert(shooters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(NearbyShooter shooter) {
    __db.beginTransaction();
    try {
      // A shooter whose id matches no row deletes nothing and raises no error.
      __deletionAdapterOfNearbyShooter.handle(shooter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(NearbyShooter shooter) {
    __db.beginTransaction();
    try {
      // A shooter whose id matches no row updates nothing and raises no error.
      __updateAdapterOfNearbyShooter.handle(shooter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM nearby_shooter";
    // acquire takes a query object from Room's pool sized for 0 arguments; release in the finally
    // block returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row, so 0 is only a fallback for a cursor with no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NearbyShooter> findAll() {
    final String _sql = "SELECT * FROM nearby_shooter";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop, so mapping does not depend on
      // the table's column order; a missing column throws.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPublicKey = _cursor.getColumnIndexOrThrow("publicKey");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDeviceName = _cursor.getColumnIndexOrThrow("deviceName");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfLastSeen = _cursor.getColumnIndexOrThrow("lastSeen");
      // The list is presized to the row count, and moveToNext starting before the first row visits
      // each row once; no rows gives an empty list.
      final List<NearbyShooter> _result = new ArrayList<NearbyShooter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NearbyShooter _item;
        final String _tmpId;
        // getString returns null for NULL text, so id, publicKey, name and deviceName may be null
        // in the result.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPublicKey;
        _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        final long _tmpLastSeen;
        _tmpLastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
        _item = new NearbyShooter(_tmpId,_tmpPublicKey,_tmpName,_tmpDeviceName,_tmpVersion,_tmpLastSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NearbyShooter findOneById(String shooterId) {
    final String _sql = "SELECT * FROM nearby_shooter WHERE id = ?";
    // Sized for one argument, the id placeholder at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and since id = NULL is never true in SQL the method then returns null.
    if (shooterId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shooterId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPublicKey = _cursor.getColumnIndexOrThrow("publicKey");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDeviceName = _cursor.getColumnIndexOrThrow("deviceName");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfLastSeen = _cursor.getColumnIndexOrThrow("lastSeen");
      final NearbyShooter _result;
      // Only the first row is read; no row gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPublicKey;
        _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        final long _tmpLastSeen;
        _tmpLastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
        _result = new NearbyShooter(_tmpId,_tmpPublicKey,_tmpName,_tmpDeviceName,_tmpVersion,_tmpLastSeen);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NearbyShooter> findByLastSeenGteOrderByLastSeenDesc(long minLastSeen) {
    // >= makes the bound inclusive and DESC puts the latest first: with minLastSeen 1000, rows
    // with lastSeen 1000 and 2000 are both kept and 2000 comes first.
    final String _sql = "SELECT * FROM nearby_shooter where lastSeen >= ? ORDER BY lastSeen DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The primitive long always binds a value, so unlike findOneById there is no NULL case.
    _statement.bindLong(_argIndex, minLastSeen);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPublicKey = _cursor.getColumnIndexOrThrow("publicKey");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDeviceName = _cursor.getColumnIndexOrThrow("deviceName");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfLastSeen = _cursor.getColumnIndexOrThrow("lastSeen");
      // Presized to the row count; an empty match returns an empty list rather than null.
      final List<NearbyShooter> _result = new ArrayList<NearbyShooter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NearbyShooter _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPublicKey;
        _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        final long _tmpLastSeen;
        _tmpLastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
        _item = new NearbyShooter(_tmpId,_tmpPublicKey,_tmpName,_tmpDeviceName,_tmpVersion,_tmpLastSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
