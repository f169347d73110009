/*
 * Implements SyncFileDao against the sync_file table using Room's RoomDatabase. The constructor
 * builds three reusable write adapters (insert, delete and update), and each public write runs its
 * adapter inside its own transaction. Read methods acquire a pooled RoomSQLiteQuery, bind any
 * arguments (null becomes SQL NULL), run it, and map each row to a SyncFile. The need and
 * inSync/oosSync columns are converted through a shared Converters instance. List and scalar reads
 * close the cursor and release the statement in finally, while the grouped-count methods return
 * the open Cursor to the caller.
 */
package com.raltatec.ourphotoalbum.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.raltatec.ourphotoalbum.db.Converters;
import com.raltatec.ourphotoalbum.db.model.SyncFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SyncFileDao_Impl implements SyncFileDao {
    /**
     * Every query and transaction in this class goes through this database, and the three write
     * adapters are bound to it.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<SyncFile> __insertionAdapterOfSyncFile;

    /**
     * One Converters instance shared by all adapters and readers; it turns the inSync and oosSync
     * HashSets to stored text and back.
     */
    private final Converters __converters = new Converters();

    private final EntityDeletionOrUpdateAdapter<SyncFile> __deletionAdapterOfSyncFile;

    private final EntityDeletionOrUpdateAdapter<SyncFile> __updateAdapterOfSyncFile;

    public SyncFileDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR ABORT makes a constraint conflict abort the current statement and throw,
        // rather than replace or skip the row.
        this.__insertionAdapterOfSyncFile = new EntityInsertionAdapter<SyncFile>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `sync_file`(`tripId`,`owner`,`fileName`,`need`,`inSync`,`oosSync`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SyncFile value) {
                // Null fields are bound with bindNull, because bindString does not accept null.
                if (value.tripId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.tripId);
                }
                if (value.owner == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.owner);
                }
                if (value.fileName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.fileName);
                }
                final int _tmp;
                // need is stored as 1 or 0; the readers treat any non-zero value as true.
                _tmp = value.need ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final String _tmp_1;
                // The set goes through the converter; if the converter returns null the column is
                // stored as NULL.
                _tmp_1 = __converters.fromHashSet(value.inSync);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __converters.fromHashSet(value.oosSync);
                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_2);
                }
            }
        };
        // Deletes the row whose tripId, owner and fileName equal the object's; a null in any of
        // them binds NULL, and NULL never satisfies =, so nothing is deleted.
        this.__deletionAdapterOfSyncFile = new EntityDeletionOrUpdateAdapter<SyncFile>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `sync_file` WHERE `tripId` = ? AND `owner` = ? AND `fileName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SyncFile value) {
                if (value.tripId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.tripId);
                }
                if (value.owner == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.owner);
                }
                if (value.fileName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.fileName);
                }
            }
        };
        // Placeholders 1 to 6 take the new values and 7 to 9 the WHERE key, all read from the same
        // object; renaming fileName on the object and then calling update targets the row with the
        // new name, not the old one.
        this.__updateAdapterOfSyncFile = new EntityDeletionOrUpdateAdapter<SyncFile>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `sync_file` SET `tripId` = ?,`owner` = ?,`fileName` = ?,`need` = ?,`inSync` = ?,`oosSync` = ? WHERE `tripId` = ? AND `owner` = ? AND `fileName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SyncFile value) {
                if (value.tripId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.tripId);
                }
                if (value.owner == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.owner);
                }
                if (value.fileName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.fileName);
                }
                final int _tmp;
                _tmp = value.need ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final String _tmp_1;
                _tmp_1 = __converters.fromHashSet(value.inSync);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __converters.fromHashSet(value.oosSync);
                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_2);
                }
                // The key for the WHERE clause is bound again from the current object fields, at
                // positions 7 to 9.
                if (value.tripId == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.tripId);
                }
                if (value.owner == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.owner);
                }
                if (value.fileName == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.fileName);
                }
            }
        };
    }

    @Override
    public void insertAll(SyncFile... syncFiles) {
        // Wraps the whole batch in one transaction: if the second of three files conflicts, the
        // exception skips setTransactionSuccessful, and endTransaction rolls back the first insert
        // too.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSyncFile.insert(syncFiles);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(SyncFile syncFile) {
        __db.beginTransaction();
        try {
            // handle runs the DELETE for the single object; when no row matches, nothing is
            // removed and no error is raised.
            __deletionAdapterOfSyncFile.handle(syncFile);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(SyncFile syncFile) {
        __db.beginTransaction();
        try {
            // Runs inside a transaction, so a failing UPDATE OR ABORT leaves the table unchanged.
            __updateAdapterOfSyncFile.handle(syncFile);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SyncFile> findAll() {
        final String _sql = "SELECT * FROM sync_file";
        // The second argument is the number of bind arguments; release in finally returns the
        // statement to Room's pool even if mapping throws.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name before the loop; getColumnIndexOrThrow
            // throws IllegalArgumentException if a column is absent.
            final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
            final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
            final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
            final int _cursorIndexOfNeed = _cursor.getColumnIndexOrThrow("need");
            final int _cursorIndexOfInSync = _cursor.getColumnIndexOrThrow("inSync");
            final int _cursorIndexOfOosSync = _cursor.getColumnIndexOrThrow("oosSync");
            // Presized with the row count so the list does not grow while filling.
            final List<SyncFile> _result = new ArrayList<SyncFile>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SyncFile _item;
                final String _tmpTripId;
                _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
                final String _tmpOwner;
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                // The constructor takes only the three key fields; need and the two sets are
                // assigned directly after it.
                _item = new SyncFile(_tmpTripId,_tmpOwner,_tmpFileName);
                final boolean _tmpNeed;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNeed);
                _tmpNeed = _tmp != 0;
                _item.need = _tmpNeed;
                final String _tmpInSync;
                _tmpInSync = _cursor.getString(_cursorIndexOfInSync);
                final HashSet<String> _tmp_1;
                // A NULL column gives a null string here, and the resulting set is whatever
                // setFromString returns for null.
                _tmp_1 = __converters.setFromString(_tmpInSync);
                _item.inSync = _tmp_1;
                final String _tmpOosSync;
                _tmpOosSync = _cursor.getString(_cursorIndexOfOosSync);
                final HashSet<String> _tmp_2;
                _tmp_2 = __converters.setFromString(_tmpOosSync);
                _item.oosSync = _tmp_2;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public SyncFile findByTripIdOwnerFileName(String tripId, String owner, String fileName) {
        // A null argument binds NULL, and tripId=NULL is never true, so the method then returns
        // null.
        final String _sql = "SELECT * FROM sync_file where tripId=? AND owner=? AND fileName=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        if (tripId == null) {
            _statement.bindNull(1); // binding type: null
        } else {
            _statement.bindString(1, tripId);
        }
        if (owner == null) {
            _statement.bindNull(2); // binding type: null
        } else {
            _statement.bindString(2, owner);
        }
        if (fileName == null) {
            _statement.bindNull(3); // binding type: null
        } else {
            _statement.bindString(3, fileName);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
            final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
            final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
            final int _cursorIndexOfNeed = _cursor.getColumnIndexOrThrow("need");
            final int _cursorIndexOfInSync = _cursor.getColumnIndexOrThrow("inSync");
            final int _cursorIndexOfOosSync = _cursor.getColumnIndexOrThrow("oosSync");
            final SyncFile _result;
            // Only the first matching row is mapped; any further rows are ignored, and no row
            // gives null.
            if(_cursor.moveToFirst()) {
                final String _tmpTripId;
                _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
                final String _tmpOwner;
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                _result = new SyncFile(_tmpTripId,_tmpOwner,_tmpFileName);
                final boolean _tmpNeed;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNeed);
                _tmpNeed = _tmp != 0;
                _result.need = _tmpNeed;
                final String _tmpInSync;
                _tmpInSync = _cursor.getString(_cursorIndexOfInSync);
                final HashSet<String> _tmp_1;
                _tmp_1 = __converters.setFromString(_tmpInSync);
                _result.inSync = _tmp_1;
                final String _tmpOosSync;
                _tmpOosSync = _cursor.getString(_cursorIndexOfOosSync);
                final HashSet<String> _tmp_2;
                _tmp_2 = __converters.setFromString(_tmpOosSync);
                _result.oosSync = _tmp_2;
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
    public int countByTripIdOwner(String tripId, String owner) {
        final String _sql = "SELECT COUNT(*) FROM sync_file where tripId=? AND owner=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (tripId == null) {
            _statement.bindNull(1); // binding type: null
        } else {
            _statement.bindString(1, tripId);
        }
        if (owner == null) {
            _statement.bindNull(2); // binding type: null
        } else {
            _statement.bindString(2, owner);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) without GROUP BY yields exactly one row, so the 0 fallback only covers an
            // empty cursor.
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
    public List<SyncFile> findByNeed() {
        // Matches rows whose stored need is exactly 1, the value the adapters write for true.
        final String _sql = "SELECT * FROM sync_file WHERE need=1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
            final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
            final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
            final int _cursorIndexOfNeed = _cursor.getColumnIndexOrThrow("need");
            final int _cursorIndexOfInSync = _cursor.getColumnIndexOrThrow("inSync");
            final int _cursorIndexOfOosSync = _cursor.getColumnIndexOrThrow("oosSync");
            final List<SyncFile> _result = new ArrayList<SyncFile>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SyncFile _item;
                final String _tmpTripId;
                _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
                final String _tmpOwner;
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                _item = new SyncFile(_tmpTripId,_tmpOwner,_tmpFileName);
                final boolean _tmpNeed;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNeed);
                _tmpNeed = _tmp != 0;
                _item.need = _tmpNeed;
                final String _tmpInSync;
                _tmpInSync = _cursor.getString(_cursorIndexOfInSync);
                final HashSet<String> _tmp_1;
                _tmp_1 = __converters.setFromString(_tmpInSync);
                _item.inSync = _tmp_1;
                final String _tmpOosSync;
                _tmpOosSync = _cursor.getString(_cursorIndexOfOosSync);
                final HashSet<String> _tmp_2;
                _tmp_2 = __converters.setFromString(_tmpOosSync);
                _item.oosSync = _tmp_2;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countNeed() {
        final String _sql = "SELECT COUNT(*) FROM sync_file WHERE need=1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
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
    public Cursor countNeedByShooterId(String tripId) {
        // Despite the method name the argument filters by tripId; each result row holds owner in
        // column 0 and its count in column 1, and the cursor is returned open for the caller to
        // close.
        final String _sql = "SELECT owner, COUNT(*) FROM sync_file WHERE tripId=? AND need=1 GROUP BY owner";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (tripId == null) {
            _statement.bindNull(1); // binding type: null
        } else {
            _statement.bindString(1, tripId);
        }
        final Cursor _result = __db.query(_statement);
        return _result;
    }

    @Override
    public Cursor countNeedByTripId() {
        // One row per trip with at least one needed file: tripId in column 0 and the count in
        // column 1; the caller must close the cursor.
        final String _sql = "SELECT tripId, COUNT(*) FROM sync_file WHERE need=1 GROUP BY tripId";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _result = __db.query(_statement);
        return _result;
    }

    @Override
    public List<SyncFile> findBySend() {
        // A row counts as to-send when need is 0 and its stored oosSync text is not the literal
        // '[]'; a NULL oosSync makes the comparison NULL, so such rows are excluded.
        final String _sql = "SELECT * FROM sync_file WHERE need=0 AND oosSync!='[]'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
            final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
            final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
            final int _cursorIndexOfNeed = _cursor.getColumnIndexOrThrow("need");
            final int _cursorIndexOfInSync = _cursor.getColumnIndexOrThrow("inSync");
            final int _cursorIndexOfOosSync = _cursor.getColumnIndexOrThrow("oosSync");
            final List<SyncFile> _result = new ArrayList<SyncFile>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SyncFile _item;
                final String _tmpTripId;
                _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
                final String _tmpOwner;
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                _item = new SyncFile(_tmpTripId,_tmpOwner,_tmpFileName);
                final boolean _tmpNeed;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNeed);
                _tmpNeed = _tmp != 0;
                _item.need = _tmpNeed;
                final String _tmpInSync;
                _tmpInSync = _cursor.getString(_cursorIndexOfInSync);
                final HashSet<String> _tmp_1;
                _tmp_1 = __converters.setFromString(_tmpInSync);
                _item.inSync = _tmp_1;
                final String _tmpOosSync;
                _tmpOosSync = _cursor.getString(_cursorIndexOfOosSync);
                final HashSet<String> _tmp_2;
                _tmp_2 = __converters.setFromString(_tmpOosSync);
                _item.oosSync = _tmp_2;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countSend() {
        // Uses the same need=0 and oosSync filter as findBySend, so the count matches that list's
        // size.
        final String _sql = "SELECT COUNT(*) FROM sync_file WHERE need=0 AND oosSync!='[]'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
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
    public List<SyncFile> findSendByShooterId(String tripId) {
        // Same selection as findBySend, restricted to one tripId; a null tripId binds NULL and
        // returns an empty list.
        final String _sql = "SELECT * FROM sync_file WHERE tripId=? AND need=0 AND oosSync!='[]'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (tripId == null) {
            _statement.bindNull(1); // binding type: null
        } else {
            _statement.bindString(1, tripId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
            final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
            final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
            final int _cursorIndexOfNeed = _cursor.getColumnIndexOrThrow("need");
            final int _cursorIndexOfInSync = _cursor.getColumnIndexOrThrow("inSync");
            final int _cursorIndexOfOosSync = _cursor.getColumnIndexOrThrow("oosSync");
            final List<SyncFile> _result = new ArrayList<SyncFile>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SyncFile _item;
                final String _tmpTripId;
                _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
                final String _tmpOwner;
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                _item = new SyncFile(_tmpTripId,_tmpOwner,_tmpFileName);
                final boolean _tmpNeed;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNeed);
                _tmpNeed = _tmp != 0;
                _item.need = _tmpNeed;
                final String _tmpInSync;
                _tmpInSync = _cursor.getString(_cursorIndexOfInSync);
                final HashSet<String> _tmp_1;
                _tmp_1 = __converters.setFromString(_tmpInSync);
                _item.inSync = _tmp_1;
                final String _tmpOosSync;
                _tmpOosSync = _cursor.getString(_cursorIndexOfOosSync);
                final HashSet<String> _tmp_2;
                _tmp_2 = __converters.setFromString(_tmpOosSync);
                _item.oosSync = _tmp_2;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Cursor countSendByShooterId(String tripId) {
        // Per-owner counts of to-send rows within one trip; column 0 is owner and column 1 the
        // count, and the caller closes the cursor.
        final String _sql = "SELECT owner, COUNT(*) FROM sync_file WHERE tripId=? AND need=0 AND oosSync!='[]' GROUP BY owner";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (tripId == null) {
            _statement.bindNull(1); // binding type: null
        } else {
            _statement.bindString(1, tripId);
        }
        final Cursor _result = __db.query(_statement);
        return _result;
    }

    @Override
    public Cursor countSendByTripId() {
        // One row per trip that has to-send files, using the same filter as findBySend; the caller
        // closes the cursor.
        final String _sql = "SELECT tripId, COUNT(*) FROM sync_file WHERE need=0 AND oosSync!='[]' GROUP BY tripId";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _result = __db.query(_statement);
        return _result;
    }

    @Override
    public int count() {
        // Counts every row, whatever its need or sync state.
        final String _sql = "SELECT COUNT(*) FROM sync_file";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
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
    public int countByTripId(String tripId) {
        // A null tripId binds NULL, which matches no row, so the result is 0.
        final String _sql = "SELECT COUNT(*) FROM sync_file where tripId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (tripId == null) {
            _statement.bindNull(1); // binding type: null
        } else {
            _statement.bindString(1, tripId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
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
}
