/*
 * Room's concrete database for GameStorageDatabase. It creates and drops both tables and connects
 * the open callback to the invalidation tracker. It also hands out one lazily made DAO of each
 * kind, and it builds its open helper with the factory from the configuration.
 */
package com.netflix.nfgsdk.internal.cloudsave.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.stats2.StatsDao;
import app.stats2.StatsDaoImpl;
import zenvadex.slots.SlotDaoImpl;

/**
 * The Room implementation of {@link GameStorageDatabase}.
 */
public final class GameStorageDatabase_Impl extends GameStorageDatabase {
    private volatile SlotDao slotDao;
    private volatile StatsDao statsDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // Delegate version 1 must match the @Database version, and the two identity hash strings
        // let Room check the schema on disk against this one.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // Slots are keyed by profile and slot id together, so each slot id names one row
                // per profile. The content and sync fields may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `slots` (`profile_guid` TEXT NOT NULL, `slot_id` TEXT NOT NULL, "
                        + "`content` TEXT, `state` INTEGER NOT NULL, `last_snapshot_id` TEXT, `request_uuid` TEXT, "
                        + "`remote_timestamp` TEXT, PRIMARY KEY(`profile_guid`, `slot_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `stats_table` (`unique_key` TEXT NOT NULL, `retries` INTEGER NOT NULL, "
                        + "`first_sync_timestamp` INTEGER NOT NULL, PRIMARY KEY(`unique_key`))");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `slots`");
                db.execSQL("DROP TABLE IF EXISTS `stats_table`");
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Stores the open database in Room's base class before invalidation tracking
                // starts on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "game_storage_1", "game_storage_1");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Lists the tables whose changes the tracker watches; the list must match the tables
        // created above.
        return new InvalidationTracker(this, "slots", "stats_table");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // Both deletes run in one transaction, so either both tables are emptied or, on
            // failure, neither is changed.
            beginTransaction();
            db.execSQL("DELETE FROM `slots`");
            db.execSQL("DELETE FROM `stats_table`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public SlotDao slotDao() {
        // Double-checked locking on the volatile field creates at most one SlotDaoImpl per
        // database, even across threads.
        if (slotDao == null) {
            synchronized (this) {
                if (slotDao == null) slotDao = new SlotDaoImpl(this);
            }
        }
        return slotDao;
    }

    @Override
    public StatsDao statsDao() {
        if (statsDao == null) {
            synchronized (this) {
                if (statsDao == null) statsDao = new StatsDaoImpl(this);
            }
        }
        return statsDao;
    }
}
