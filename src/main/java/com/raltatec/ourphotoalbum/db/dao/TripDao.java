/*
 * Maps Trip entities to rows of the TRIP table through the hooks greenDAO's AbstractDao calls.
 * bindValues fills insert and update statements, readEntity and readKey turn cursor rows back into
 * entities, updateKeyAfterInsert stores the row id SQLite assigned, and attachEntity hands each
 * loaded entity the DaoSession. Property ordinals, the column order in createTable, bind indices
 * (ordinal + 1) and cursor positions (offset + ordinal) must stay in step. Changing one without
 * the others makes columns read into the wrong fields.
 */
package com.raltatec.ourphotoalbum.db.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raltatec.ourphotoalbum.db.model.Trip;

import java.util.Date;

/**
 * DAO for table "TRIP".
*/
public class TripDao extends AbstractDao<Trip, Long> {

    public static final String TABLENAME = "TRIP";

    /**
     * Properties of entity Trip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GeneratedId = new Property(1, String.class, "generatedId", false, "GENERATED_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(3, String.class, "desc", false, "DESC");
        /**
         * Dates are stored as INTEGER milliseconds since the epoch, written with Date.getTime and
         * read back with new Date(long).
         */
        public final static Property StartDate = new Property(4, Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(5, Date.class, "endDate", false, "END_DATE");
        /**
         * As a primitive boolean it is stored NOT NULL as 1 or 0 and read back as getShort != 0.
         */
        public final static Property HasDataInRemovableCard = new Property(6, boolean.class, "hasDataInRemovableCard", false, "HAS_DATA_IN_REMOVABLE_CARD");
        public final static Property MessagingGroupKey = new Property(7, String.class, "messagingGroupKey", false, "MESSAGING_GROUP_KEY");
        /**
         * As a primitive long it is never null, so its NOT NULL column is always bound.
         */
        public final static Property Version = new Property(8, long.class, "version", false, "VERSION");
        public final static Property Live = new Property(9, boolean.class, "live", false, "LIVE");
    }

    /**
     * Only the two-argument constructor sets this. With the one-argument constructor it stays
     * null, and attachEntity hands null to each entity.
     */
    private DaoSession daoSession;


    public TripDao(DaoConfig config) {
        super(config);
    }
    
    public TripDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "TRIP" (...), so
        // running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRIP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GENERATED_ID\" TEXT," + // 1: generatedId
                "\"NAME\" TEXT," + // 2: name
                "\"DESC\" TEXT," + // 3: desc
                "\"START_DATE\" INTEGER," + // 4: startDate
                "\"END_DATE\" INTEGER," + // 5: endDate
                "\"HAS_DATA_IN_REMOVABLE_CARD\" INTEGER NOT NULL ," + // 6: hasDataInRemovableCard
                "\"MESSAGING_GROUP_KEY\" TEXT," + // 7: messagingGroupKey
                "\"VERSION\" INTEGER NOT NULL ," + // 8: version
                "\"LIVE\" INTEGER NOT NULL );"); // 9: live
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRIP\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Trip entity) {
        // Clears values left from the previous entity on the same statement. A nullable field
        // skipped below is then bound as NULL instead of keeping the old value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so the column is NULL and SQLite assigns the key on insert,
            // because INTEGER PRIMARY KEY aliases the rowid.
            stmt.bindLong(1, id);
        }
 
        String generatedId = entity.getGeneratedId();
        if (generatedId != null) {
            stmt.bindString(2, generatedId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            // Stored as epoch milliseconds, so a Date of 1000 ms binds 1000.
            stmt.bindLong(5, startDate.getTime());
        }
 
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(6, endDate.getTime());
        }
        // Non-null columns are bound unconditionally: true binds 1 and false binds 0.
        stmt.bindLong(7, entity.getHasDataInRemovableCard() ? 1L: 0L);
 
        String messagingGroupKey = entity.getMessagingGroupKey();
        if (messagingGroupKey != null) {
            stmt.bindString(8, messagingGroupKey);
        }
        stmt.bindLong(9, entity.getVersion());
        stmt.bindLong(10, entity.getLive() ? 1L: 0L);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Trip entity) {
        // Applies the same binding as the SQLiteStatement variant, for greenDAO's database
        // wrapper. The two methods must be kept identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String generatedId = entity.getGeneratedId();
        if (generatedId != null) {
            stmt.bindString(2, generatedId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(5, startDate.getTime());
        }
 
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(6, endDate.getTime());
        }
        stmt.bindLong(7, entity.getHasDataInRemovableCard() ? 1L: 0L);
 
        String messagingGroupKey = entity.getMessagingGroupKey();
        if (messagingGroupKey != null) {
            stmt.bindString(8, messagingGroupKey);
        }
        stmt.bindLong(9, entity.getVersion());
        stmt.bindLong(10, entity.getLive() ? 1L: 0L);
    }

    @Override
    protected void attachEntity(Trip entity) {
        super.attachEntity(entity);
        // Runs after the base class has registered the entity. The entity keeps this session so it
        // can reach the other DAOs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, which is non-zero when the row's columns follow
        // another table's columns in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Trip readEntity(Cursor cursor, int offset) {
        // Each column is read at offset + ordinal. Nullable columns check isNull first, because
        // getLong or getString on NULL would not yield null, and a missing date would become a
        // real Date.
        Trip entity = new Trip( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // generatedId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desc
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // startDate
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // endDate
            cursor.getShort(offset + 6) != 0, // hasDataInRemovableCard
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // messagingGroupKey
            cursor.getLong(offset + 8), // version
            cursor.getShort(offset + 9) != 0 // live
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Trip entity, int offset) {
        // Refreshes an existing instance in place with the same mapping as the constructor form.
        // Every field is overwritten, and NULL columns become null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGeneratedId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartDate(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setEndDate(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setHasDataInRemovableCard(cursor.getShort(offset + 6) != 0);
        entity.setMessagingGroupKey(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVersion(cursor.getLong(offset + 8));
        entity.setLive(cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Trip entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity. If the insert returned 42,
        // getId() then returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Trip entity) {
        // Tolerates a null argument, unlike hasKey below, which dereferences the entity and so
        // needs a non-null argument.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Trip entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
