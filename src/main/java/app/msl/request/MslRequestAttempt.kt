package app.msl.request

import app.json.JsonObject
import app.message.Message
import app.msl.MslClient

/**
 * One attempt to send a request through the client; the result is the reply (its header and payload).
 */
class MslRequestAttempt(private val client: MslClient) {
    fun send(request: Message, flags: List<*>): JsonObject = JsonObject(client.exchange(null, request))

    fun send(identity: String?, request: Message, flags: List<*>): JsonObject = JsonObject(client.exchange(identity, request))
}
