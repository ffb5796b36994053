/*
 * Reads all slots of one profile, and saves a slot by replacing any row that has the same profile
 * and slot id.
 */
package com.netflix.nfgsdk.internal.cloudsave.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SlotDao {
    @Query("SELECT * FROM slots WHERE profile_guid = ?")
    fun getSlots(profileGuid: String): List<Slot>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(slot: Slot)
}
