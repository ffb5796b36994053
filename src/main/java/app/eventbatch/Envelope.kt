package app.eventbatch

import kotlinx.serialization.Serializable

@Serializable
data class Envelope(
    val batch: EventBatch,
    val label: String = ValidatorFunction.xorDecode(""),
    val text: String = ValidatorFunction.xorDecode("")
)
