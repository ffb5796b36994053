/*
 * Stand-in for the client-logging (telemetry) upload service: it accepts each upload the SDK posts over
 * plain HTTP to the logging data source (params.LoggingParams.DEFAULT, appended to the environment's
 * URL), and, once [acceptOver] the message-security server, each client-logging envelope (a JSON object
 * with "events") sent as a message payload; it keeps each body as received, so a test reads back what
 * the server got. While [Telemetry.failing] is set it answers 500, as a server that is down.
 */
package backend

import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import params.LoggingParams

class Telemetry {
    /** The bodies of the uploads received, in order of arrival. */
    val uploads: MutableList<String> = mutableListOf()

    @Volatile
    var failing = false

    /** Posts received while [failing], answered 500. */
    @Volatile
    var refused = 0
}

fun Backend.installTelemetry(): Telemetry {
    val telemetry = Telemetry()
    route({ it.method == "POST" && it.path?.substringBefore('?')?.endsWith("/${LoggingParams.DEFAULT}") == true }) { request ->
        if (telemetry.failing) {
            telemetry.refused++
            MockResponse().setResponseCode(500)
        } else {
            synchronized(telemetry.uploads) { telemetry.uploads += request.body.clone().readUtf8() }
            MockResponse().setResponseCode(200).setBody("{}")
        }
    }
    return telemetry
}

/** Takes the envelopes that arrive as message payloads of [msl] (answered with an empty object). */
fun Telemetry.acceptOver(msl: MslServer) {
    val next = msl.answer
    msl.answer = { user, payload ->
        val body = String(payload)
        if (runCatching { JSONObject(body).has("events") }.getOrDefault(false)) {
            synchronized(uploads) { uploads += body }
            "{}".toByteArray()
        } else {
            next(user, payload)
        }
    }
}
