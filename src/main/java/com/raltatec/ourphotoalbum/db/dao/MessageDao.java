/*
 * Maps Message objects to and from the MESSAGE SQLite table through greenDAO's AbstractDao, keyed
 * by a Long id in _id. bindValues writes the fields into statement slots in column order, and
 * readEntity reads them back from a cursor offset in the same order, so the Properties ordinals,
 * createTable and both overloads of each method must agree. Every column except the key is NOT
 * NULL; the action date is kept as epoch milliseconds and the read flag as 1 or 0.
 */
package com.raltatec.ourphotoalbum.db.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raltatec.ourphotoalbum.db.model.Message;

import java.util.Date;

/**
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";


    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal sets both bind slot and cursor column; Read has ordinal 7, so it binds to
         * slot 8 and is read from offset + 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GeneratedTripId = new Property(1, String.class, "generatedTripId", false, "GENERATED_TRIP_ID");
        public final static Property EntityOwnerMac = new Property(2, String.class, "entityOwnerMac", false, "ENTITY_OWNER_MAC");
        public final static Property EntityName = new Property(3, String.class, "entityName", false, "ENTITY_NAME");
        public final static Property ActorMac = new Property(4, String.class, "actorMac", false, "ACTOR_MAC");
        public final static Property ActionDate = new Property(5, Date.class, "actionDate", false, "ACTION_DATE");
        public final static Property Message = new Property(6, String.class, "message", false, "MESSAGE");
        public final static Property Read = new Property(7, boolean.class, "read", false, "READ");
    }


    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id may be NULL; as INTEGER PRIMARY KEY, a NULL id on insert lets SQLite choose the
        // row id.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GENERATED_TRIP_ID\" TEXT NOT NULL ," + // 1: generatedTripId
                "\"ENTITY_OWNER_MAC\" TEXT NOT NULL ," + // 2: entityOwnerMac
                "\"ENTITY_NAME\" TEXT NOT NULL ," + // 3: entityName
                "\"ACTOR_MAC\" TEXT NOT NULL ," + // 4: actorMac
                "\"ACTION_DATE\" INTEGER NOT NULL ," + // 5: actionDate
                "\"MESSAGE\" TEXT NOT NULL ," + // 6: message
                "\"READ\" INTEGER NOT NULL );"); // 7: read
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // Clears bindings from the previous entity on this statement, so an unset id binds as NULL
        // and gets a new row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These string fields must be non-null, both because the columns are NOT NULL and because
        // bindString on an Android SQLiteStatement rejects null.
        stmt.bindString(2, entity.getGeneratedTripId());
        stmt.bindString(3, entity.getEntityOwnerMac());
        stmt.bindString(4, entity.getEntityName());
        stmt.bindString(5, entity.getActorMac());
        // actionDate must be set, since getTime is called on it directly; the stored value is
        // epoch milliseconds.
        stmt.bindLong(6, entity.getActionDate().getTime());
        stmt.bindString(7, entity.getMessage());
        // true is stored as 1 and false as 0.
        stmt.bindLong(8, entity.getRead() ? 1L : 0L);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Message entity) {
        // Same binding as the SQLiteStatement overload, through greenDAO's DatabaseStatement; both
        // must keep the same slots.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getGeneratedTripId());
        stmt.bindString(3, entity.getEntityOwnerMac());
        stmt.bindString(4, entity.getEntityName());
        stmt.bindString(5, entity.getActorMac());
        stmt.bindLong(6, entity.getActionDate().getTime());
        stmt.bindString(7, entity.getMessage());
        stmt.bindLong(8, entity.getRead() ? 1L : 0L);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Message entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Message entity) {
        // True once an id is set, for example after updateKeyAfterInsert has stored the row id.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Only the id is checked for NULL; actionDate is always rebuilt from the stored
        // milliseconds, and any nonzero read value becomes true, so 1 gives true and 0 gives
        // false.
        Message entity = new Message( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // generatedTripId
                cursor.getString(offset + 2), // entityOwnerMac
                cursor.getString(offset + 3), // entityName
                cursor.getString(offset + 4), // actorMac
                new Date(cursor.getLong(offset + 5)), // actionDate
                cursor.getString(offset + 6), // message
                cursor.getShort(offset + 7) != 0 // read
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Refreshes an existing object in place with the same column layout as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGeneratedTripId(cursor.getString(offset + 1));
        entity.setEntityOwnerMac(cursor.getString(offset + 2));
        entity.setEntityName(cursor.getString(offset + 3));
        entity.setActorMac(cursor.getString(offset + 4));
        entity.setActionDate(new Date(cursor.getLong(offset + 5)));
        entity.setMessage(cursor.getString(offset + 6));
        // Any nonzero stored value reads as true.
        entity.setRead(cursor.getShort(offset + 7) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Writes SQLite's new row id back into the entity so later updates and deletes address the
        // right row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
