/*
 * Maps TripShooter link rows, each pairing a trip id with a shooter id, to the TRIP_SHOOTER table.
 * It uses the same greenDAO hooks and ordinal-to-column rules as the trip DAO. It also serves the
 * two lookups that resolve the tripShooters lists of Trip and Shooter. Each lookup builds its
 * query once, caches it on this DAO, then runs a per-thread copy with the id bound.
 */
package com.raltatec.ourphotoalbum.db.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raltatec.ourphotoalbum.db.model.TripShooter;

import java.util.List;

/**
 * DAO for table "TRIP_SHOOTER".
*/
public class TripShooterDao extends AbstractDao<TripShooter, Long> {

    public static final String TABLENAME = "TRIP_SHOOTER";

    /**
     * Properties of entity TripShooter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Both link ids are primitive longs with NOT NULL columns, so every row names a trip and a
         * shooter, and both are always bound.
         */
        public final static Property TripId = new Property(1, long.class, "tripId", false, "TRIP_ID");
        public final static Property ShooterId = new Property(2, long.class, "shooterId", false, "SHOOTER_ID");
    }

    private DaoSession daoSession;

    /**
     * Each cached query is built on first use and reused afterwards. Only its creation runs under
     * synchronized(this).
     */
    private Query<TripShooter> trip_TripShootersQuery;
    private Query<TripShooter> shooter_TripShootersQuery;

    public TripShooterDao(DaoConfig config) {
        super(config);
    }
    
    public TripShooterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id is unique, so the same trip and shooter pair can appear in several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"TRIP_SHOOTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIP_ID\" INTEGER NOT NULL ," + // 1: tripId
                "\"SHOOTER_ID\" INTEGER NOT NULL );"); // 2: shooterId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRIP_SHOOTER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TripShooter entity) {
        // Clears earlier bindings, so a null id stays NULL on insert and SQLite assigns it.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTripId());
        stmt.bindLong(3, entity.getShooterId());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, TripShooter entity) {
        // Mirrors the SQLiteStatement variant, so the two must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTripId());
        stmt.bindLong(3, entity.getShooterId());
    }

    @Override
    protected void attachEntity(TripShooter entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TripShooter readEntity(Cursor cursor, int offset) {
        // Reads columns at offset + ordinal. The link ids skip the isNull check because their
        // columns are NOT NULL.
        TripShooter entity = new TripShooter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // tripId
            cursor.getLong(offset + 2) // shooterId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TripShooter entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTripId(cursor.getLong(offset + 1));
        entity.setShooterId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TripShooter entity, long rowId) {
        // Copies the new row id into the entity after insert, so getId() is non-null from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TripShooter entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TripShooter entity) {
        // Dereferences the entity, so the argument must not be null, whereas getKey returns null
        // for it.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "tripShooters" to-many relationship of Trip. */
    public List<TripShooter> _queryTrip_TripShooters(long tripId) {
        // The lock covers only building and storing the shared query, so two threads never build
        // it twice. Running the query happens outside the lock.
        synchronized (this) {
            if (trip_TripShootersQuery == null) {
                QueryBuilder<TripShooter> queryBuilder = queryBuilder();
                // eq(null) leaves parameter 0 as a placeholder in the cached query, and each call
                // supplies the real id through setParameter.
                queryBuilder.where(Properties.TripId.eq(null));
                trip_TripShootersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // cannot disturb a query another thread is running.
        Query<TripShooter> query = trip_TripShootersQuery.forCurrentThread();
        query.setParameter(0, tripId);
        // Runs at once and returns every row whose TRIP_ID matches: tripId 7 gives all links of
        // trip 7, or an empty list if there are none.
        return query.list();
    }

    /** Internal query to resolve the "tripShooters" to-many relationship of Shooter. */
    public List<TripShooter> _queryShooter_TripShooters(long shooterId) {
        // Uses the same caching scheme as above, with a separate cached query on SHOOTER_ID.
        synchronized (this) {
            if (shooter_TripShootersQuery == null) {
                QueryBuilder<TripShooter> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ShooterId.eq(null));
                shooter_TripShootersQuery = queryBuilder.build();
            }
        }
        Query<TripShooter> query = shooter_TripShootersQuery.forCurrentThread();
        query.setParameter(0, shooterId);
        return query.list();
    }

}
