/*
 * Maps DynamicJob objects to rows of the dynamic_job table in a Room database. The constructor
 * builds insert, delete and update adapters that bind entity fields to SQL placeholders. They turn
 * the params map into a string through a shared Converters instance. Write methods run these
 * adapters in a transaction. findAll turns each row back into a job, parsing params with the same
 * converter. Reads close their cursor and release the pooled statement in finally blocks.
 */
package com.raltatec.ourphotoalbum.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.raltatec.ourphotoalbum.db.Converters;
import com.raltatec.ourphotoalbum.db.model.DynamicJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class DynamicJobDao_Impl implements DynamicJobDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDynamicJob;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDynamicJob;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDynamicJob;

  /**
   * One converter serves both directions, so a params map written by fromHashMap is read back by
   * mapFromString.
   */
  private final Converters __converters = new Converters();

  public DynamicJobDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDynamicJob = new EntityInsertionAdapter<DynamicJob>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a job whose id is still 0 lets the database
        // pick the key, while a nonzero id is inserted as given. OR ABORT makes a duplicate id
        // fail the insert.
        return "INSERT OR ABORT INTO `dynamic_job`(`id`,`jobType`,`params`,`attempts`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DynamicJob value) {
        stmt.bindLong(1, value.id);
        if (value.jobType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.jobType);
        }
        final String _tmp;
        // A null result from the converter is stored as SQL NULL, since bindString rejects null.
        _tmp = __converters.fromHashMap(value.params);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.attempts);
      }
    };
    this.__deletionAdapterOfDynamicJob = new EntityDeletionOrUpdateAdapter<DynamicJob>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `dynamic_job` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DynamicJob value) {
        // Deletion matches on id only, so the other fields need not be current.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfDynamicJob = new EntityDeletionOrUpdateAdapter<DynamicJob>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `dynamic_job` SET `id` = ?,`jobType` = ?,`params` = ?,`attempts` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DynamicJob value) {
        stmt.bindLong(1, value.id);
        if (value.jobType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.jobType);
        }
        final String _tmp;
        _tmp = __converters.fromHashMap(value.params);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.attempts);
        // Position 5 repeats the id for the WHERE clause, so update can never change a job's id.
        stmt.bindLong(5, value.id);
      }
    };
  }

  @Override
  public void insertAll(final DynamicJob... jobs) {
    // Wrapping the batch in one transaction means a failure on any job also rolls back the jobs
    // inserted before it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDynamicJob.insert(jobs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DynamicJob job) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDynamicJob.handle(job);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DynamicJob job) {
    __db.beginTransaction();
    try {
      // handle returns the affected row count, which is discarded. An unknown id changes nothing
      // and raises no error.
      __updateAdapterOfDynamicJob.handle(job);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DynamicJob> findAll() {
    final String _sql = "SELECT * FROM dynamic_job";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfJobType = _cursor.getColumnIndexOrThrow("jobType");
      final int _cursorIndexOfParams = _cursor.getColumnIndexOrThrow("params");
      final int _cursorIndexOfAttempts = _cursor.getColumnIndexOrThrow("attempts");
      // getCount presizes the list. An empty table returns an empty list, never null.
      final List<DynamicJob> _result = new ArrayList<DynamicJob>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DynamicJob _item;
        final String _tmpJobType;
        _tmpJobType = _cursor.getString(_cursorIndexOfJobType);
        final HashMap<String, String> _tmpParams;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfParams);
        _tmpParams = __converters.mapFromString(_tmp);
        // jobType and params go through the constructor, and id and attempts are set afterwards
        // from the same row.
        _item = new DynamicJob(_tmpJobType,_tmpParams);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final int _tmpAttempts;
        _tmpAttempts = _cursor.getInt(_cursorIndexOfAttempts);
        _item.attempts = _tmpAttempts;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM dynamic_job";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields exactly one row, so the 0 branch only covers an empty cursor.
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
