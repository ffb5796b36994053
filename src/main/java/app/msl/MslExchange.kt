package app.msl

import http.HttpRequest
import org.json.JSONObject
import java.util.concurrent.Callable

/** One request in flight through the message-security client: its HTTP call and the exchange to run. */
class MslExchange {
    @JvmField
    var request: HttpRequest? = null

    /** Sends the message and returns the reply (its header and payload). */
    @JvmField
    var call: Callable<JSONObject>? = null
}
