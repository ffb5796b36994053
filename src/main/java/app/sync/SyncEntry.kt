/*
 * Serializable entry pairing a notify flag with an optional key; toString joins decoded text with
 * both.
 */
package app.sync

import kotlinx.serialization.Serializable

@Serializable
data class SyncEntry(
    val notify: Boolean,
    val key: String? = null
) {
    override fun toString(): String {
        return StringBuilder(SyncTask.decodeString("")).append(notify).append(SyncTask.decodeString("")).append(key).append(')').toString()
    }
}
