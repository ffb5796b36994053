/*
 * Holds batching state: pending batches kept in insertion order, an event queue and an atomic
 * sequence counter that starts at 1.
 */
package app.eventbatch

import java.util.concurrent.atomic.AtomicInteger

class EventBatcher(
    val sender: (String) -> Boolean?,
    plainSender: (String) -> Boolean?
) {
    val pending = LinkedHashMap<String, PendingBatch>()
    val queue = ArrayList<QueuedEvent>()
    val sequence = AtomicInteger(1)

    companion object {
        @JvmField
        val logger = TagHolder()

        val logTag: String
            get() = logger.logTag
    }
}
