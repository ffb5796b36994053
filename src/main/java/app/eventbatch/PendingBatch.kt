/*
 * Groups queued events under an id and builds their Envelope once, when the object is constructed.
 */
package app.eventbatch

class PendingBatch(
    val id: String,
    val events: List<QueuedEvent>
) {
    val envelope: Envelope = EventPayloadBuilder.buildPayload(id, events)
}
