package app.eventbatch

import app.flow.JsonPayload
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import app.status.ErrorStatus
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import logging.LogTagBase
import reporting.ErrorReporter

object EventPayloadBuilder : LogTagBase(ValidatorFunction.decode("")) {

    @JvmStatic
    fun buildPayload(
        segment: String,
        events: List<QueuedEvent>
    ): Envelope {
        val payloads = events.map { queued ->
            val template = queued.event
            val type = template.type
            val payload = template.payload
            val json = (payload as? JsonPayload
                ?: throw IllegalArgumentException(ValidatorFunction.decode("") + payload::class.java.name)).json
            val flattened = buildJsonObject {
                json.keys().forEach { key ->
                    val value = json.get(key)
                    when (value) {
                        is String -> put(key, JsonPrimitive(value))
                        is Boolean -> put(key, JsonPrimitive(value))
                        is Number -> put(key, JsonPrimitive(value))
                        else -> {
                            Log.error(
                                ErrorReporter.logTag,
                                ValidatorFunction.decode("") + value + ValidatorFunction.decode("") + key
                            )
                            ErrorReporter.reporter.report(
                                ErrorType.internalServer,
                                ValidatorFunction.decode("") + value + ValidatorFunction.decode("") + key,
                                ErrorStatus(StatusCode.INTERNAL_ERROR),
                                false
                            )
                        }
                    }
                }
            }
            Payload(
                key = type,
                data = flattened,
                timestamp = queued.timestamp
            )
        }
        val envelope = Envelope(
            EventBatch(name = segment, events = payloads),
            ValidatorFunction.decode(""),
            ValidatorFunction.decode("")
        )
        return envelope
    }
}
