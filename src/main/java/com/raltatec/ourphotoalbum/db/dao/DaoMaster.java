/*
 * Sets up greenDAO access to a database holding the Trip, Shooter, TripShooter, Message and Images
 * tables. Static helpers create or drop all five tables. OpenHelper creates the tables when the
 * database is first opened, and DevOpenHelper migrates older versions by adding columns in place.
 * A DaoMaster instance registers the five DAO classes against the wrapped database, and each
 * newSession call builds a DaoSession from that shared configuration map.
 */
package com.raltatec.ourphotoalbum.db.dao;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version. Raising it makes onUpgrade run on
     * existing databases, so every new version needs a matching step there.
     */
    public static final int SCHEMA_VERSION = 1009;

    /** Creates the database tables of all registered DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        TripDao.createTable(db, ifNotExists);
        ShooterDao.createTable(db, ifNotExists);
        TripShooterDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        ImagesDao.createTable(db, ifNotExists);
    }

    /** Drops the database tables of all registered DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        TripDao.dropTable(db, ifExists);
        ShooterDao.dropTable(db, ifExists);
        TripShooterDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        ImagesDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }
    }

    /** Upgrades older schemas by adding the columns introduced since then. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            new StringBuilder("Upgrading schema from version ").append(oldVersion).append(" to ").append(newVersion)
                    .append(" by dropping all tables");
            // Each step checks the old version on its own. A database at 1007 gets both columns,
            // one at 1008 gets only Live, and existing rows receive the defaults 0 and 1.
            if(oldVersion<1008){
                db.execSQL("ALTER TABLE MESSAGE ADD COLUMN "+MessageDao.Properties.Read.columnName+" INTEGER NOT NULL DEFAULT 0");
            }
            if(oldVersion<1009) {
                db.execSQL("ALTER TABLE TRIP ADD COLUMN "+TripDao.Properties.Live.columnName+" INTEGER NOT NULL DEFAULT 1");
            }
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass(TripDao.class);
        registerDaoClass(ShooterDao.class);
        registerDaoClass(TripShooterDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(ImagesDao.class);
    }

    /**
     * Uses the Session identity scope. The overload below lets a caller pick another scope, such
     * as None to turn off entity caching.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
