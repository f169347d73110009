package com.raltatec.ourphotoalbum.db.dao;

import android.a.c.b.b_2;
import android.a.c.b.c_2;
import android.a.c.b.f;
import android.a.c.b.h;
import android.database.Cursor;

import com.raltatec.ourphotoalbum.db.Converters;
import com.raltatec.ourphotoalbum.db.model.DynamicJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stores params as a string through Converters and uses an integer id.
 */
@SuppressWarnings("unchecked")
public class DynamicJobDao_Impl implements DynamicJobDao {
  private final f __db;

  private final c_2 __insertionAdapterOfDynamicJob;

  private final b_2 __deletionAdapterOfDynamicJob;

  private final b_2 __updateAdapterOfDynamicJob;

  private final Converters __converters = new Converters();

  public DynamicJobDao_Impl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfDynamicJob = new c_2<DynamicJob>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL. Any other id is inserted as given, and OR ABORT
        // fails if it already exists.
        return "INSERT OR ABORT INTO `dynamic_job`(`id`,`jobType`,`params`,`attempts`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(android.a.c.a.f stmt, DynamicJob value) {
        stmt.a(1, value.id);
        if (value.jobType == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.jobType);
        }
        final String _tmp;
        // A null string from the converter is bound as SQL NULL.
        _tmp = __converters.fromHashMap(value.params);
        if (_tmp == null) {
          stmt.a(3);
        } else {
          stmt.a(3, _tmp);
        }
        stmt.a(4, value.attempts);
      }
    };
    this.__deletionAdapterOfDynamicJob = new b_2<DynamicJob>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `dynamic_job` WHERE `id` = ?";
      }

      @Override
      public void bind(android.a.c.a.f stmt, DynamicJob value) {
        // Deletes by id alone; the other fields are ignored.
        stmt.a(1, value.id);
      }
    };
    this.__updateAdapterOfDynamicJob = new b_2<DynamicJob>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `dynamic_job` SET `id` = ?,`jobType` = ?,`params` = ?,`attempts` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(android.a.c.a.f stmt, DynamicJob value) {
        stmt.a(1, value.id);
        if (value.jobType == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.jobType);
        }
        final String _tmp;
        _tmp = __converters.fromHashMap(value.params);
        if (_tmp == null) {
          stmt.a(3);
        } else {
          stmt.a(3, _tmp);
        }
        stmt.a(4, value.attempts);
        // This equals parameter 1, so an update never changes the key.
        stmt.a(5, value.id);
      }
    };
  }

  /**
   * All jobs are inserted in one transaction, so one failure leaves none committed.
   */
  @Override
  public void insertAll(final DynamicJob... jobs) {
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
      __updateAdapterOfDynamicJob.handle(job);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DynamicJob> findAll() {
    final String _sql = "SELECT * FROM dynamic_job";
    final h _statement = h.a(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfJobType = _cursor.getColumnIndexOrThrow("jobType");
      final int _cursorIndexOfParams = _cursor.getColumnIndexOrThrow("params");
      final int _cursorIndexOfAttempts = _cursor.getColumnIndexOrThrow("attempts");
      // Sized from the row count so the list need not grow.
      final List<DynamicJob> _result = new ArrayList<DynamicJob>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DynamicJob _item;
        final String _tmpJobType;
        _tmpJobType = _cursor.getString(_cursorIndexOfJobType);
        final HashMap<String, String> _tmpParams;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfParams);
        // Reverses the fromHashMap conversion used when writing.
        _tmpParams = __converters.mapFromString(_tmp);
        _item = new DynamicJob(_tmpJobType,_tmpParams);
        final int _tmpId;
        // id and attempts are set after construction because the constructor takes only jobType
        // and params.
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
      _statement.b();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM dynamic_job";
    final h _statement = h.a(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row. The 0 branch only covers an empty cursor.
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
      _statement.b();
    }
  }
}
