/*
 * Serializable wrapper that pairs an event batch with label and text fields, both defaulted
 * through PlainSender.
 */
package app.eventbatch

import kotlinx.serialization.Serializable

@Serializable
data class Envelope(
    val batch: EventBatch,
    val label: String = PlainSender.decode(""),
    val text: String = PlainSender.decode("")
) {
    companion object
}
