/*
 * Applies a JSON sync response to a pending event batch, then registers matching items with the
 * session handler. Under the queue lock, execute removes the batch with the response's batchId and
 * copies each entry's key onto the event at the same position as its tag. Afterwards, each keyed
 * entry whose item the channel finds is registered with its notify flag. decodeString supplies
 * names and log text from a key table built on first use.
 */
package app.sync

import reporting.ErrorReporter
import app.eventbatch.EventBatcher
import app.eventbatch.SubscriptionChannel
import app.eventbatch.EventSink
import app.flow.SessionManager
import app.status.ErrorStatus
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import kotlinx.serialization.json.Json

class SyncTask(
    val repository: EventSink,
    val payload: String
) : Command {
    override val name: String
        get() = SyncTask.decodeString("")

    override fun execute() {
        // The JSON decoder throws here if the payload does not fit SyncResponse, before any queue
        // or batch state is touched.
        val response = Json.Default.decodeFromString(SyncResponse.serializer(), payload)
        // The sink must actually be a SubscriptionChannel; any other EventSink fails this cast.
        val batcher = repository as SubscriptionChannel
        val queue = batcher.queue
        val batchId = response.batchId
        val entries = response.entries
        synchronized(queue) {
            Log.debugText(EventBatcher.logTag, SyncTask.decodeString("") + batchId)
            // Removing the batch means a repeated response for the same batchId finds nothing and
            // skips tagging, though the registration loop below still runs.
            val batch = queue.pending.remove(batchId)
            if (batch != null && batch.id == batchId) {
                Log.debugText(EventBatcher.logTag, SyncTask.decodeString(""))
                val events = batch.events
                // Only as many entries as both lists hold are applied; a size mismatch is reported.
                val count: Int = if (entries.size == events.size) {
                    entries.size
                } else if (entries.size > events.size) {
                    Log.errorText(ErrorReporter.logTag, SyncTask.decodeString(""))
                    ErrorReporter.reporter.report(
                        ErrorType.internalServer,
                        SyncTask.decodeString("") + entries.size + SyncTask.decodeString("") + events.size,
                        ErrorStatus(StatusCode.s),
                        false
                    )
                    events.size
                } else {
                    Log.errorText(ErrorReporter.logTag, SyncTask.decodeString(""))
                    ErrorReporter.reporter.report(
                        ErrorType.internalServer,
                        SyncTask.decodeString("") + entries.size + SyncTask.decodeString("") + events.size,
                        ErrorStatus(StatusCode.s),
                        false
                    )
                    entries.size
                }
                for (index in 0 until count) {
                    Log.debugText(
                        EventBatcher.logTag,
                        SyncTask.decodeString("") + entries[index].notify + SyncTask.decodeString("") + entries[index].key + SyncTask.decodeString("") + index + ' '
                    )
                    // Tags are matched by index, so entry order must follow the order of events in
                    // the batch.
                    batch.events[index].tag = entries[index].key
                }
            }
        }
        // Runs over all entries, not just the tagged count, and whether or not a batch was found.
        for (entry in response.entries) {
            val key = entry.key
            if (key != null) {
                val item = batcher.findItem(key)
                if (item != null) {
                    // The channel's listener must be a SessionManager for this cast to succeed.
                    val handler = batcher.listener as SessionManager
                    handler.register(item.event, entry.notify)
                }
            }
        }
    }

    companion object {
        @JvmField
        var xorKeys: CharArray? = null

        // XORs each char with a lazily generated key stream.
        @JvmStatic
        fun decodeString(s: String): String {
            var keys = xorKeys
            if (keys == null) {
                // Built once and cached in xorKeys, so later calls reuse the same table.
                keys = CharArray(32767)
                xorKeys = keys
                var seed = 3
                for (i in 0 until 32767) {
                    seed = (seed + (seed xor i) + 83) % 63
                    keys[i] = seed.toChar()
                }
            }
            val result = CharArray(s.length)
            val input = s.toCharArray()
            var index = 0
            while (index < s.length) {
                // result starts zeroed, so each output char is just the input char XOR the key at
                // the same index.
                result[index] = (result[index].code + (input[index].code xor keys[index].code)).toChar()
                index++
            }
            return String(result)
        }
    }
}
