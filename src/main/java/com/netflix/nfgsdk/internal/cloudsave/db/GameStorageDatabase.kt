/*
 * Declares the Room database that holds the slots and stats tables at schema version 1, with an
 * accessor for each DAO. create builds it with Room's database builder under the given file name.
 */
package com.netflix.nfgsdk.internal.cloudsave.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.stats2.StatsDao
import app.stats2.StatsEntry

/**
 * The SDK's local database: cloud-save slots and the stats table.
 */
@Database(entities = [Slot::class, StatsEntry::class], version = 1)
abstract class GameStorageDatabase : RoomDatabase() {
    abstract fun slotDao(): SlotDao
    abstract fun statsDao(): StatsDao

    companion object {
        fun create(context: Context, name: String?): GameStorageDatabase =
            Room.databaseBuilder(context, GameStorageDatabase::class.java, name).build()
    }
}
