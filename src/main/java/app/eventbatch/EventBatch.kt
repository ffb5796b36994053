/*
 * Serializable named batch holding a list of Payload events, carried inside an Envelope.
 */
package app.eventbatch

import kotlinx.serialization.Serializable

@Serializable
data class EventBatch(
    val name: String,
    val events: List<Payload>
)
