package app.eventbatch

import kotlinx.serialization.Serializable

@Serializable
data class Envelope(
    val batch: EventBatch,
    val label: String = ValidatorFunction.decode(""),
    val text: String = ValidatorFunction.decode("")
) {
    companion object
}
