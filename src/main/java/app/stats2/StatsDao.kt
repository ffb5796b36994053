/*
 * Room data access for the stats table: insert or replace a row, read one row by its unique key,
 * and set a row's retries and first sync timestamp.
 */
package app.stats2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StatsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entry: StatsEntry)

    @Query("SELECT * FROM stats_table WHERE unique_key = ?")
    fun get(uniqueKey: String): StatsEntry?

    @Query("UPDATE stats_table SET retries = ?, first_sync_timestamp = ? WHERE unique_key = ?")
    fun updateRetries(retries: Int, firstSyncTimestamp: Long, uniqueKey: String): Int
}
