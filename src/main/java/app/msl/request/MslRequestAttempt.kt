package app.msl.request

import app.json.JsonObject
import app.msl.ClientBuilder
import app.message.Message
import app.msl.MslClient

/**
 * One attempt to send a request through the client; the result is the reply (its header and payload).
 * Sent without a user, it goes as the anonymous user ([ClientBuilder.decrypt]), whose user id token the
 * store keeps until sign-in moves it to the signed-in profile.
 */
class MslRequestAttempt(private val client: MslClient) {
    fun send(request: Message, flags: List<*>): JsonObject = JsonObject(client.exchange(ClientBuilder.decrypt(""), request))

    fun send(identity: String?, request: Message, flags: List<*>): JsonObject = JsonObject(client.exchange(identity, request))
}
