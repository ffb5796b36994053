package app.stats2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the stats table: a stat waiting for its sync, with its retries so far.
 */
@Entity(tableName = "stats_table")
data class StatsEntry(
    @PrimaryKey @ColumnInfo(name = "unique_key") val uniqueKey: String,
    @ColumnInfo(name = "retries") val retries: Int,
    @ColumnInfo(name = "first_sync_timestamp") val firstSyncTimestamp: Long,
)
