/*
 * Maps Shooter objects to rows of the SQLite table SHOOTER through greenDAO's AbstractDao, keyed
 * by a nullable Long id. The Properties table fixes each field's column and ordinal, and that
 * ordinal drives both statement binding (ordinal + 1) and cursor reading (offset + ordinal). The
 * static createTable and dropTable methods manage the schema. On writes greenDAO calls bindValues,
 * and after an insert the new row id is written back into the entity. On reads it uses readKey and
 * readEntity, and each loaded entity is then handed the DaoSession held by this DAO.
 */
package com.raltatec.ourphotoalbum.db.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raltatec.ourphotoalbum.db.model.Shooter;

/**
 * DAO for table "SHOOTER".
*/
public class ShooterDao extends AbstractDao<Shooter, Long> {

    /**
     * Table name used by greenDAO; it must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "SHOOTER";

    /**
     * Properties of entity Shooter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; for
         * example Alias has ordinal 3, so it binds at index 4 and reads at cursor offset + 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacAddr = new Property(1, String.class, "macAddr", false, "MAC_ADDR");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Alias = new Property(3, String.class, "alias", false, "ALIAS");
        public final static Property WifiDeviceName = new Property(4, String.class, "wifiDeviceName", false, "WIFI_DEVICE_NAME");
        public final static Property SyncthingId = new Property(5, String.class, "syncthingId", false, "SYNCTHING_ID");
        public final static Property RegistrationToken = new Property(6, String.class, "registrationToken", false, "REGISTRATION_TOKEN");
        /**
         * Primitive long, so it can never be null, matching the NOT NULL VERSION column.
         */
        public final static Property Version = new Property(7, long.class, "version", false, "VERSION");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * every loaded entity.
     */
    private DaoSession daoSession;


    public ShooterDao(DaoConfig config) {
        super(config);
    }
    
    public ShooterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement is a no-op when SHOOTER already exists; with false
        // it fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, and MAC_ADDR UNIQUE makes a second
        // shooter with the same MAC address fail on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"SHOOTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MAC_ADDR\" TEXT NOT NULL UNIQUE ," + // 1: macAddr
                "\"NAME\" TEXT NOT NULL ," + // 2: name
                "\"ALIAS\" TEXT," + // 3: alias
                "\"WIFI_DEVICE_NAME\" TEXT," + // 4: wifiDeviceName
                "\"SYNCTHING_ID\" TEXT," + // 5: syncthingId
                "\"REGISTRATION_TOKEN\" TEXT," + // 6: registrationToken
                "\"VERSION\" INTEGER NOT NULL );"); // 7: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOOTER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Shooter entity) {
        // The statement is reused across entities, so without clearing, a null alias here would
        // keep the previous entity's alias; cleared parameters bind as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound (NULL), so SQLite assigns the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // macAddr and name are bound with no null check, so both must be non-null, as the NOT NULL
        // columns also require.
        stmt.bindString(2, entity.getMacAddr());
        stmt.bindString(3, entity.getName());
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(4, alias);
        }
 
        String wifiDeviceName = entity.getWifiDeviceName();
        if (wifiDeviceName != null) {
            stmt.bindString(5, wifiDeviceName);
        }
 
        String syncthingId = entity.getSyncthingId();
        if (syncthingId != null) {
            stmt.bindString(6, syncthingId);
        }
 
        String registrationToken = entity.getRegistrationToken();
        if (registrationToken != null) {
            stmt.bindString(7, registrationToken);
        }
        stmt.bindLong(8, entity.getVersion());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Shooter entity) {
        // Same binding as the SQLiteStatement overload, for greenDAO's DatabaseStatement wrapper;
        // the two must be kept in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getMacAddr());
        stmt.bindString(3, entity.getName());
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(4, alias);
        }
 
        String wifiDeviceName = entity.getWifiDeviceName();
        if (wifiDeviceName != null) {
            stmt.bindString(5, wifiDeviceName);
        }
 
        String syncthingId = entity.getSyncthingId();
        if (syncthingId != null) {
            stmt.bindString(6, syncthingId);
        }
 
        String registrationToken = entity.getRegistrationToken();
        if (registrationToken != null) {
            stmt.bindString(7, registrationToken);
        }
        stmt.bindLong(8, entity.getVersion());
    }

    @Override
    protected void attachEntity(Shooter entity) {
        super.attachEntity(entity);
        // Runs after the base class registers the entity, so every loaded or inserted Shooter can
        // reach this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so column 0 of the entity
        // is at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Shooter readEntity(Cursor cursor, int offset) {
        // Constructor argument order must follow the Properties ordinals; nullable columns are
        // checked with isNull, while macAddr and name are read directly.
        Shooter entity = new Shooter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // macAddr
            cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // alias
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // wifiDeviceName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // syncthingId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // registrationToken
            cursor.getLong(offset + 7) // version
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Shooter entity, int offset) {
        // Overwrites every field of an existing instance in place, keeping the object identity
        // while reloading its values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMacAddr(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setAlias(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWifiDeviceName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSyncthingId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRegistrationToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVersion(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Shooter entity, long rowId) {
        // Stores the rowid SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Shooter entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Shooter entity) {
        // Unlike getKey, this dereferences entity, so it must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO write generated keys back into Shooter objects after
        // insert.
        return true;
    }
    
}
