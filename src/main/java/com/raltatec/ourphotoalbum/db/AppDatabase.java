package com.raltatec.ourphotoalbum.db;

import android.a.c.a.a.c_2;
import android.a.c.b.e;
import android.a.c.b.f;
import android.content.Context;

import com.raltatec.ourphotoalbum.db.dao.ConnectionHistoryDao;
import com.raltatec.ourphotoalbum.db.dao.DynamicJobDao;
import com.raltatec.ourphotoalbum.db.dao.NearbyShooterDao;
import com.raltatec.ourphotoalbum.db.dao.SyncFileDao;

/**
 * The database file is "room-db". init must run before getInstance. Until then, and after
 * destroyInstance, getInstance returns null.
 */
public abstract class AppDatabase extends f {

    private static AppDatabase INSTANCE;

    /**
     * Each migration covers one version step, and a version 1 install runs all three in order. The
     * tables created must match the entity definitions, or Room rejects the schema on open.
     */
    private static final android.a.c.b.a.a_2 MIGRATION_1_2 = new android.a.c.b.a.a_2(1, 2) {
        @Override
        public final void migrate(android.a.c.a.b_2 database) {
            database.c("CREATE TABLE `nearby_shooter` (`id` TEXT NOT NULL, `publicKey` TEXT, `name` TEXT, `lastSeen` INTEGER NOT NULL, PRIMARY KEY (`id`))");
            database.c("CREATE INDEX `index_nearby_shooter_lastSeen` ON `nearby_shooter` (`lastSeen`)");
        }
    };

    private static final android.a.c.b.a.a_2 MIGRATION_2_3 = new android.a.c.b.a.a_2(2, 3) {
        @Override
        public final void migrate(android.a.c.a.b_2 database) {
            // Every column except id is NOT NULL, so rows inserted here must supply all of them.
            database.c("CREATE TABLE `connection_history` (`id` TEXT NOT NULL, `lastFailedAttempt` INTEGER NOT NULL, `consecutiveFailureCount` INTEGER NOT NULL, " +
                    "`lastSuccessfulAttempt` INTEGER NOT NULL, `lastSeen` INTEGER NOT NULL, `justNotified` INTEGER NOT NULL, PRIMARY KEY (`id`))");
        }
    };

    private static final android.a.c.b.a.a_2 MIGRATION_3_4 = new android.a.c.b.a.a_2(3, 4) {
        @Override
        public final void migrate(android.a.c.a.b_2 database) {
            database.c("ALTER TABLE `nearby_shooter` ADD COLUMN `deviceName` TEXT DEFAULT NULL");
            // NOT NULL needs a DEFAULT so existing rows get version 0. deviceName stays null for
            // them.
            database.c("ALTER TABLE `nearby_shooter` ADD COLUMN `version` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        if ("room-db".trim().length() == 0) {
            throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
        }
        f.a_2 builder = new f.a_2<>(applicationContext, AppDatabase.class, "room-db");
        // allows queries on the main thread
        builder.f = true;
        f.a_2 migratedBuilder = builder.a(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4);
        if (migratedBuilder.c == null) {
            throw new IllegalArgumentException("Cannot provide null context for the database.");
        }
        if (migratedBuilder.a == null) {
            throw new IllegalArgumentException("Must provide an abstract class that extends RoomDatabase");
        }
        if (migratedBuilder.e == null) {
            // A default is supplied only when none was set on the builder.
            migratedBuilder.e = new c_2();
        }
        android.a.c.b.a_2 configuration = new android.a.c.b.a_2(migratedBuilder.c, migratedBuilder.b, migratedBuilder.e,
                migratedBuilder.h, migratedBuilder.d, migratedBuilder.f, migratedBuilder.g);
        f database = (f) e.a(migratedBuilder.a, "_Impl");
        database.init(configuration);
        // INSTANCE is assigned only after init(configuration) returns, so it never refers to an
        // unconfigured database.
        INSTANCE = (AppDatabase) database;
    }

    /**
     * This only drops the reference. Nothing is closed here.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    public abstract NearbyShooterDao nearbyShooterDao();

    public abstract DynamicJobDao dynamicJobDao();

    public abstract ConnectionHistoryDao connectionHistoryDao();

    public abstract SyncFileDao syncFileDao();

    public static AppDatabase getInstance() {
        return INSTANCE;
    }
}
