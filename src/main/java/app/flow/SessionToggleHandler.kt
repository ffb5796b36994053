/*
 * Holds a string helper that XORs each character with a lazily built global table. It also holds a
 * per-request handler that either drops the request's queued items or queues and sends it as a
 * one-item batch. The handler reaches through the manager's channel into its batcher. It holds the
 * batcher's lock while it checks for a duplicate, records the pending batch and sends it.
 */
package app.flow

import app.eventbatch.EventBatcher
import app.eventbatch.SubscriptionChannel
import app.eventbatch.JsonFactory
import app.eventbatch.PendingBatch
import app.eventbatch.QueuedEvent
import app.action.Action
import com.netflix.mediaclient.Log
import kotlinx.serialization.encodeToString

/**
 * Null until the first decrypt call and shared by every caller afterward.
 */
var keyTable: CharArray? = null

// Strings are XOR-masked with a generated key table that is built on first use.
fun decrypt(s: String): String {
    var table = keyTable
    if (table == null) {
        table = CharArray(32767)
        keyTable = table
        var value = 3
        for (index in 0 until 32767) {
            // Each entry depends on the previous value, so the table must be filled in index
            // order; every entry falls in 0..62.
            value = (value + (value xor index) + 77) % 63
            table[index] = value.toChar()
        }
    }
    val result = CharArray(s.length)
    val chars = s.toCharArray()
    for (i in 0 until s.length) {
        // Character i is XORed with table entry i, so the output has the input's length and
        // applying decrypt twice returns the input.
        result[i] = (chars[i].code xor table[i].code).toChar()
    }
    return String(result)
}

class SessionToggleHandler(
    private val manager: SessionManager,
    private val request: Action,
) {
    suspend fun handleState(enabled: Boolean) {
        // Only disabling while connected removes queued items; enabling, or disabling while
        // disconnected, takes the enqueue-and-send path.
        if (!enabled && manager.channel.connected) {
            Log.debug(SessionManager.logTag, "$sessionLogPrefix${request.hashCode()}$hashSeparator$request$flagLabel${manager.channel.connected}$logDelimiter$enabled$logSuffix")
            manager.channel.removeItemsFor(request)
        } else {
            Log.debug(SessionManager.logTag, "$fallbackLogPrefix${request.hashCode()}$hashSeparator$request$disabledLabel${manager.channel.connected}$logDelimiter$enabled,")
            val channel = manager.channel
            Log.debug(SubscriptionChannel.logTag, "$enqueueLogPrefix$request")
            val batcher = channel.queue
            // Queue the request as a single-item batch unless it is already queued, then send that batch.
            synchronized(batcher) {
                // The duplicate check compares queued events to the request by equality and does
                // not send again.
                if (batcher.queue.firstOrNull { it.event == request } != null) {
                    Log.warn(EventBatcher.logTag, "$duplicateLogPrefix$request$duplicateLogSuffix")
                } else {
                    val queued = QueuedEvent(request, null, null)
                    batcher.queue.add(queued)
                    // getAndIncrement gives each batch a distinct id; a sequence at 4 yields the
                    // prefix plus "4" and advances to 5.
                    val batchId = "$batchIdPrefix${batcher.sequence.getAndIncrement()}"
                    val batch = PendingBatch(batchId, listOf(queued))
                    batcher.pending[batchId] = batch
                    val format = JsonFactory.createJson("", false)
                    // The sender's result is only logged; the event stays queued and the batch
                    // stays pending either way.
                    val sent = batcher.sender(format.encodeToString(batch.envelope))
                    Log.debug(EventBatcher.logTag, "$sentLogPrefix$sent")
                }
            }
        }
    }

    /**
     * These labels are computed once, when the companion initializes.
     */
    private companion object {
        val sessionLogPrefix = decrypt("")
        val fallbackLogPrefix = decrypt("")
        val hashSeparator = decrypt("")
        val flagLabel = decrypt("")
        val disabledLabel = decrypt("")
        val logDelimiter = decrypt("")
        val logSuffix = decrypt("")
        val enqueueLogPrefix = decrypt("")
        val duplicateLogPrefix = decrypt("")
        val duplicateLogSuffix = decrypt("")
        val batchIdPrefix = decrypt("")
        val sentLogPrefix = decrypt("")
    }
}
