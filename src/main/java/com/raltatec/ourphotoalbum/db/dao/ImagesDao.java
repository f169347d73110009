/*
 * Maps Images objects to and from the IMAGES SQLite table through greenDAO's AbstractDao, keyed by
 * a Long id stored in _id. Writes go through bindValues, which fills statement slots in column
 * order, and reads go through readEntity, which reads the same order starting at a cursor offset.
 * The deep-load methods run one LEFT JOIN of IMAGES with TRIP, read the image columns first and
 * the trip columns after them, and attach the trip to each image. The join SQL and the per-trip
 * query are built on first use and cached in fields, and both reach TripDao through the DaoSession
 * given to the two-argument constructor.
 */
package com.raltatec.ourphotoalbum.db.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raltatec.ourphotoalbum.db.model.Images;
import com.raltatec.ourphotoalbum.db.model.Trip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table "IMAGES".
*/
public class ImagesDao extends AbstractDao<Images, Long> {

    public static final String TABLENAME = "IMAGES";

    /**
     * Set only by the two-argument constructor and stays null with the other one; attachEntity,
     * getSelectDeep and loadCurrentDeep all use it, so deep loading needs the two-argument form.
     */
    private DaoSession daoSession;


    /** Properties of entity Images.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 fix the column order shared by createTable, bindValues (slot is ordinal
         * + 1) and readEntity (column is offset + ordinal); changing one order means changing all
         * of them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property UploadStatus = new Property(2, String.class, "uploadStatus", false, "UPLOAD_STATUS");
        public final static Property UploadDate = new Property(3, Date.class, "uploadDate", false, "UPLOAD_DATE");
        public final static Property TripId = new Property(4, long.class, "tripId", false, "TRIP_ID");
    }

    /**
     * Join SQL cached by getSelectDeep; it ends with a space so a WHERE clause can be appended
     * directly.
     */
    private String selectDeep;
    /**
     * Built once in _queryTrip_TripImages while holding this DAO's monitor, then copied per thread
     * by forCurrentThread.
     */
    private Query<Images> trip_TripImagesQuery;

    public ImagesDao(DaoConfig config) {
        super(config);
    }
    public ImagesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so inserting a NULL id lets SQLite choose the row id;
        // UPLOAD_DATE is the only other column that may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PATH\" TEXT NOT NULL ," + // 1: path
                "\"UPLOAD_STATUS\" TEXT NOT NULL ," + // 2: uploadStatus
                "\"UPLOAD_DATE\" INTEGER," + // 3: uploadDate
                "\"TRIP_ID\" INTEGER NOT NULL );"); // 4: tripId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGES\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Images entity) {
        // Clears bindings left by the previous entity, so any slot not bound below, such as a null
        // id or date, goes in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns a new row id that updateKeyAfterInsert
        // copies back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getPath());
        stmt.bindString(3, entity.getUploadStatus());
 
        // The date is stored as epoch milliseconds from getTime; a null date leaves slot 4 NULL.
        Date uploadDate = entity.getUploadDate();
        if (uploadDate != null) {
            stmt.bindLong(4, uploadDate.getTime());
        }
        stmt.bindLong(5, entity.getTripId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Images entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getPath());
        stmt.bindString(3, entity.getUploadStatus());
 
        Date uploadDate = entity.getUploadDate();
        if (uploadDate != null) {
            stmt.bindLong(4, uploadDate.getTime());
        }
        stmt.bindLong(5, entity.getTripId());
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Images entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Images entity) {
        // True once an id is set, for example after an insert has stored the row id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    protected void attachEntity(Images entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Yields SELECT with the image columns prefixed T, then TripDao's columns prefixed T0, then
     * FROM IMAGES T LEFT JOIN TRIP T0 ON the trip id; image columns come first so loadCurrentDeep
     * reads them from offset 0.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getTripDao().getAllColumns());
            builder.append(" FROM IMAGES T");
            // LEFT JOIN keeps images whose TRIP_ID matches no trip; their trip columns come back
            // NULL.
            builder.append(" LEFT JOIN TRIP T0 ON T.\"TRIP_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
  
    protected Images loadCurrentDeep(Cursor cursor, boolean lock) {
        Images entity = loadCurrent(cursor, 0, lock);
        // Trip columns start right after the image columns; with five image columns, the trip's
        // first column is at index 5.
        int offset = getAllColumns().length;

        Trip trip = loadCurrentOther(daoSession.getTripDao(), cursor, offset);
         // When no trip is returned, setTrip is not called and the entity's trip is left as it
         // was.
         if(trip != null) {
            entity.setTrip(trip);
        }

        return entity;    
    }

    public Images loadDeep(Long key) {
        // Loading by one key needs exactly one primary key column, which is _id here.
        assertSinglePk();
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the T-prefixed _id equality with a ? placeholder, so the key string is the only
        // argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Images objects. */
    public List<Images> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Images> list = new ArrayList<Images>(count);
        
        // An empty cursor returns the empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole loop and sized for count entries, so each
                // row is loaded with lock false; the finally block unlocks even if a row fails.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Images> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Images> queryDeep(String where, String... selectionArg) {
        // where is appended raw after the join, so it must include the WHERE keyword and use the
        // aliases T and T0, e.g. queryDeep("WHERE T.TRIP_ID=?", "3").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    /**
     * Returns the images whose TRIP_ID equals tripId, without joining the trip rows.
     */
    public List<Images> _queryTrip_TripImages(long tripId) {
        synchronized (this) {
            if (trip_TripImagesQuery == null) {
                QueryBuilder<Images> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; setParameter puts the real trip id there on
                // each call.
                queryBuilder.where(Properties.TripId.eq(null));
                trip_TripImagesQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query instance, so setting the parameter does not disturb other
        // threads using the cached query.
        Query<Images> query = trip_TripImagesQuery.forCurrentThread();
        query.setParameter(0, tripId);
        return query.list();
    }

    
    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Images entity, long rowId) {
        // Copies SQLite's new row id into the entity so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Images readEntity(Cursor cursor, int offset) {
        // A NULL _id or UPLOAD_DATE becomes null; PATH, UPLOAD_STATUS and TRIP_ID are read
        // directly because their columns are NOT NULL.
        Images entity = new Images( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // path
            cursor.getString(offset + 2), // uploadStatus
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // uploadDate
            cursor.getLong(offset + 4) // tripId
        );
        return entity;
    }
     
    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Images entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.getString(offset + 1));
        entity.setUploadStatus(cursor.getString(offset + 2));
        entity.setUploadDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setTripId(cursor.getLong(offset + 4));
     }
    
    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
}
