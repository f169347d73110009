/*
 * Room database for the app, held in one static instance. init builds it from the application
 * context, getInstance returns it, and destroyInstance clears it. Callers such as DynamicJobRunner
 * reach their DAOs through getInstance, so init must run first; before init, or after
 * destroyInstance, getInstance returns null.
 */
package com.raltatec.ourphotoalbum.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import com.raltatec.ourphotoalbum.db.dao.ConnectionHistoryDao;
import com.raltatec.ourphotoalbum.db.dao.DynamicJobDao;
import com.raltatec.ourphotoalbum.db.dao.NearbyShooterDao;
import com.raltatec.ourphotoalbum.db.dao.SyncFileDao;

public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase INSTANCE;

    /**
     * Each migration brings an existing database up one schema version, and Room chains them: a
     * version 1 file runs all three in order to reach version 4. The SQL must match the entity
     * classes exactly, or Room's schema check throws when the database opens.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `nearby_shooter` (`id` TEXT NOT NULL, `publicKey` TEXT, `name` TEXT, `lastSeen` INTEGER NOT NULL, PRIMARY KEY (`id`))");
            database.execSQL("CREATE INDEX `index_nearby_shooter_lastSeen` ON `nearby_shooter` (`lastSeen`)");
        }
    };

    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `connection_history` (`id` TEXT NOT NULL, `lastFailedAttempt` INTEGER NOT NULL, `consecutiveFailureCount` INTEGER NOT NULL, " +
                    "`lastSuccessfulAttempt` INTEGER NOT NULL, `lastSeen` INTEGER NOT NULL, `justNotified` INTEGER NOT NULL, PRIMARY KEY (`id`))");
        }
    };

    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `nearby_shooter` ADD COLUMN `deviceName` TEXT DEFAULT NULL");
            // NOT NULL needs a default so that existing rows get 0; deviceName is nullable and
            // starts as NULL.
            database.execSQL("ALTER TABLE `nearby_shooter` ADD COLUMN `version` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static void init(Context context) {
        // The application context keeps the database from holding on to an Activity; the database
        // file is named room-db. Calling init again replaces the instance.
        INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "room-db")
                // allows queries on the main thread
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .build();
    }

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
