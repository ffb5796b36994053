/*
 * Builds an Envelope for one segment from queued events. Each event's payload must be a
 * JsonPayload, and its keys are copied into a flat JSON object. Each event becomes one Payload
 * that keeps the event's type and timestamp. Only string, boolean and number values are copied.
 * Any other value is logged and reported as an internal error, and its key is left out, so the
 * batch is still built.
 */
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

object EventPayloadBuilder : LogTagBase(PlainSender.decode("")) {

    @JvmStatic
    fun buildPayload(
        segment: String,
        events: List<QueuedEvent>
    ): Envelope {
        val payloads = events.map { queued ->
            val template = queued.event
            val type = template.type
            val payload = template.payload
            // A payload of any other class throws IllegalArgumentException with the class name
            // appended, which stops the whole build.
            val json = (payload as? JsonPayload
                ?: throw IllegalArgumentException(PlainSender.decode("") + payload::class.java.name)).json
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
                                PlainSender.decode("") + value + PlainSender.decode("") + key
                            )
                            // After logging, the same message goes to the error reporter; the key
                            // is not put into the flattened object.
                            ErrorReporter.reporter.report(
                                ErrorType.internalServer,
                                PlainSender.decode("") + value + PlainSender.decode("") + key,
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
        return Envelope(
            EventBatch(name = segment, events = payloads),
            PlainSender.decode(""),
            PlainSender.decode("")
        )
    }
}
