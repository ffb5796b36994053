/*
 * Stand-in for the client-logging (telemetry) upload service: it accepts each envelope of events the
 * SDK posts over plain HTTP and keeps it, so a test reads back what the server received. While
 * [Telemetry.failing] is set it answers 500, as a server that is down.
 */
package backend

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject

class Telemetry {
    /** The envelopes received, in order of arrival. */
    val envelopes: MutableList<JSONObject> = mutableListOf()

    @Volatile
    var failing = false

    /** Every event received so far. */
    fun events(): List<JSONObject> = synchronized(envelopes) {
        envelopes.flatMap { e -> e.getJSONArray("events").let { a -> (0 until a.length()).map(a::getJSONObject) } }
    }
}

private fun envelopeOf(request: RecordedRequest): JSONObject? =
    if (request.method != "POST") null
    else runCatching { JSONObject(request.body.clone().readUtf8()) }.getOrNull()?.takeIf { it.has("events") }

fun Backend.installTelemetry(): Telemetry {
    val telemetry = Telemetry()
    route({ envelopeOf(it) != null }) { request ->
        if (telemetry.failing) {
            MockResponse().setResponseCode(500)
        } else {
            synchronized(telemetry.envelopes) { telemetry.envelopes += envelopeOf(request)!! }
            MockResponse().setResponseCode(200).setBody("{}")
        }
    }
    return telemetry
}
