package com.netflix.games.storage.blobs

/**
 * The result from writing a player blob to storage
 *
 * @property conflict If not null, a conflict was detected
 */
data class WritePlayerBlobResult(
    val conflict: Conflict?,
)
