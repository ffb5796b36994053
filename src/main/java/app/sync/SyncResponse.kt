package app.sync

import kotlinx.serialization.Serializable

/** The server's acknowledgement of a subscribe batch: one entry per queued event, in order. */
@Serializable
data class SyncResponse(
    val batchId: String,
    val entries: List<SyncEntry>
)
