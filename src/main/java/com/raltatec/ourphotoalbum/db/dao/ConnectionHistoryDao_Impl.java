/*
 * Maps ConnectionHistory objects to rows of the connection_history table in a Room database. The
 * constructor builds one insert, one delete and one update adapter. Each adapter pairs an SQL
 * string with a bind method that copies entity fields into numbered placeholders. The write
 * methods run these adapters inside a transaction. findOneById and count instead build one-off
 * queries, read the cursor, and close it and release the statement in a finally block.
 */
package com.raltatec.ourphotoalbum.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.raltatec.ourphotoalbum.db.model.ConnectionHistory;

@SuppressWarnings("unchecked")
public class ConnectionHistoryDao_Impl implements ConnectionHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfConnectionHistory;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfConnectionHistory;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfConnectionHistory;

  public ConnectionHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConnectionHistory = new EntityInsertionAdapter<ConnectionHistory>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means that inserting an entry whose id already exists overwrites that
        // row rather than failing.
        return "INSERT OR REPLACE INTO `connection_history`(`id`,`lastFailedAttempt`,`consecutiveFailureCount`,`lastSuccessfulAttempt`,`lastSeen`,`justNotified`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectionHistory value) {
        // bindString rejects null, so a missing id is bound as SQL NULL instead.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        stmt.bindLong(2, value.lastFailedAttempt);
        stmt.bindLong(3, value.consecutiveFailureCount);
        stmt.bindLong(4, value.lastSuccessfulAttempt);
        stmt.bindLong(5, value.lastSeen);
        // SQLite has no boolean type, so justNotified is stored as 1 for true and 0 for false.
        // findOneById reverses this by treating any nonzero value as true.
        final int _tmp;
        _tmp = value.justNotified ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__deletionAdapterOfConnectionHistory = new EntityDeletionOrUpdateAdapter<ConnectionHistory>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so only the id is bound.
        return "DELETE FROM `connection_history` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectionHistory value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfConnectionHistory = new EntityDeletionOrUpdateAdapter<ConnectionHistory>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 sets the id and placeholder 7 selects the row by that same id, so the key
        // is written back unchanged. OR ABORT makes a constraint violation abort the statement.
        return "UPDATE OR ABORT `connection_history` SET `id` = ?,`lastFailedAttempt` = ?,`consecutiveFailureCount` = ?,`lastSuccessfulAttempt` = ?,`lastSeen` = ?,`justNotified` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectionHistory value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        stmt.bindLong(2, value.lastFailedAttempt);
        stmt.bindLong(3, value.consecutiveFailureCount);
        stmt.bindLong(4, value.lastSuccessfulAttempt);
        stmt.bindLong(5, value.lastSeen);
        final int _tmp;
        _tmp = value.justNotified ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // The id is bound a second time, at position 7, for the WHERE clause.
        if (value.id == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.id);
        }
      }
    };
  }

  @Override
  public void insertAll(final ConnectionHistory... history) {
    // The transaction makes a multi-entry insert all-or-nothing. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfConnectionHistory.insert(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ConnectionHistory history) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfConnectionHistory.handle(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ConnectionHistory history) {
    __db.beginTransaction();
    try {
      // handle runs the UPDATE. If no row has the given id, nothing changes and no error is
      // raised.
      __updateAdapterOfConnectionHistory.handle(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ConnectionHistory findOneById(final String key) {
    final String _sql = "SELECT * FROM connection_history WHERE id = ?";
    // acquire hands out a pooled query with one argument slot. It must be released in the finally
    // block so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL. In SQL, `id = NULL` is never true, so the query then matches nothing
    // and the method returns null.
    if (key == null) {
      // marks the argument as bound to NULL
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name before any row is read, so a missing column throws at
      // once.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLastFailedAttempt = _cursor.getColumnIndexOrThrow("lastFailedAttempt");
      final int _cursorIndexOfConsecutiveFailureCount = _cursor.getColumnIndexOrThrow("consecutiveFailureCount");
      final int _cursorIndexOfLastSuccessfulAttempt = _cursor.getColumnIndexOrThrow("lastSuccessfulAttempt");
      final int _cursorIndexOfLastSeen = _cursor.getColumnIndexOrThrow("lastSeen");
      final int _cursorIndexOfJustNotified = _cursor.getColumnIndexOrThrow("justNotified");
      final ConnectionHistory _result;
      // Only the first matching row is read; an empty result yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // The id goes through the constructor, and the remaining fields are assigned afterwards.
        _result = new ConnectionHistory(_tmpId);
        final long _tmpLastFailedAttempt;
        _tmpLastFailedAttempt = _cursor.getLong(_cursorIndexOfLastFailedAttempt);
        _result.lastFailedAttempt = _tmpLastFailedAttempt;
        final int _tmpConsecutiveFailureCount;
        _tmpConsecutiveFailureCount = _cursor.getInt(_cursorIndexOfConsecutiveFailureCount);
        _result.consecutiveFailureCount = _tmpConsecutiveFailureCount;
        final long _tmpLastSuccessfulAttempt;
        _tmpLastSuccessfulAttempt = _cursor.getLong(_cursorIndexOfLastSuccessfulAttempt);
        _result.lastSuccessfulAttempt = _tmpLastSuccessfulAttempt;
        final long _tmpLastSeen;
        _tmpLastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
        _result.lastSeen = _tmpLastSeen;
        final boolean _tmpJustNotified;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfJustNotified);
        _tmpJustNotified = _tmp != 0;
        _result.justNotified = _tmpJustNotified;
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
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM connection_history";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so the 0 fallback only covers an empty cursor.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
