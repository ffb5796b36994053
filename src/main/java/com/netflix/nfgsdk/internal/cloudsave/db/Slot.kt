package com.netflix.nfgsdk.internal.cloudsave.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One cloud-save slot of a profile, as stored locally: its content and its sync state.
 */
@Entity(tableName = "slots", primaryKeys = ["profile_guid", "slot_id"])
data class Slot(
    @ColumnInfo(name = "profile_guid") val profileGuid: String,
    @ColumnInfo(name = "slot_id") val slotId: String,
    @ColumnInfo(name = "content") val content: String?,
    @ColumnInfo(name = "state") val state: Int,
    @ColumnInfo(name = "last_snapshot_id") val lastSnapshotId: String?,
    @ColumnInfo(name = "request_uuid") val requestUuid: String?,
    @ColumnInfo(name = "remote_timestamp") val remoteTimestamp: String?,
)
