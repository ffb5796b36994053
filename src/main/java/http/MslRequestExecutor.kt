package http

import app.msl.MslClientBase
import app.msl.MslExchange
import java.nio.charset.StandardCharsets

/**
 * Runs an exchange of [client]: the verified, decrypted reply payload becomes the body of a 200
 * answer (an empty object when the reply has none). MSL and I/O failures are thrown as they come.
 */
class MslRequestExecutor(val client: MslClientBase) : RequestExecutor {
    override fun execute(exchange: MslExchange): HttpResult {
        val reply = checkNotNull(exchange.call) { "exchange already released" }.call()
        val payload = reply.optJSONObject("payload")?.toString() ?: "{}"
        return HttpResult(200, HashMap(), payload.toByteArray(StandardCharsets.UTF_8))
    }
}
