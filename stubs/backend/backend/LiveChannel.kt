/*
 * Stand-in for the platform's live channel (not the real service): the websocket the SDK opens after it
 * fetched a challenge with its key (the key request) and signed it. The first message is the handshake:
 * its signature is checked against the challenge with the key from key exchange, then acknowledged; a bad
 * one closes the socket. Later messages: the ping (answered with the pong) and subscribe batches
 * (acknowledged with a sync reply that gives each queued subscription a key). A test can push an event
 * to a subscription, send any text, and close the socket.
 *
 * The handshake's and acknowledgement's field names, the ping and the pong are hidden strings in the SDK
 * that compute to "": the handshake arrives as one field "" (its last value, the signature), the
 * acknowledgement repeats that field name with the empty client/type/status value, the pong is "".
 * Every later message sets that field to "server", so the SDK does not take it for another acknowledgement.
 * The key the handshake is checked with is the master token the SDK got through key exchange (see
 * MslServer.signedWithSession).
 */
package backend

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class LiveChannel(private val verify: (key: String, challenge: ByteArray, signature: ByteArray) -> Boolean) : WebSocketListener() {
    /** The challenge last handed out by [issueChallenge], with its key id and the SDK's key it was asked with. */
    @Volatile
    var challenge: ByteArray = ByteArray(0)
    var keyId = ""
    var key = ""

    /** Upgrade requests, sockets opened, handshakes accepted and refused, pings answered. */
    @Volatile
    var attempts = 0
    @Volatile
    var opened = 0
    @Volatile
    var accepted = 0
    @Volatile
    var refused = 0
    @Volatile
    var pings = 0

    /** Subscribe batches received (their "batch" object), in order. */
    val batches = LinkedBlockingQueue<JSONObject>()

    /** Subscriptions by the key the sync reply gave them: the event as the SDK sent it. */
    val subscriptions = LinkedHashMap<String, JSONObject>()

    /** While set, upgrade requests are answered 503 (a server that is down). */
    @Volatile
    var down = false

    /** While set, a handshake is answered with a refusal in the acknowledgement's place. */
    @Volatile
    var badAck = false

    /** Entries the sync reply adds beyond one per queued event (a reply that does not match its batch). */
    @Volatile
    var extraEntries = 0

    private var socket: WebSocket? = null
    private var handshaken = false
    private var nextKey = 1

    /** The key request's answer to the SDK's [key]: a fresh challenge for the SDK to sign. */
    fun issueChallenge(key: String): JSONObject {
        this.key = key
        challenge = ByteArray(32).also { SecureRandom().nextBytes(it) }
        keyId = "key-" + System.nanoTime()
        return JSONObject().put("keyId", keyId).put("challenge", Base64.getEncoder().encodeToString(challenge))
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        synchronized(this) {
            socket = webSocket
            handshaken = false
            opened++
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(code, null)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        if (!handshaken) return handshake(webSocket, text)
        val json = runCatching { JSONObject(text) }.getOrNull()
        if (json == null || text.isBlank()) {
            pings++
            webSocket.send("")
            return
        }
        val batch = json.optJSONObject("batch") ?: return
        val entries = JSONArray()
        val events = batch.getJSONArray("events")
        synchronized(subscriptions) {
            for (i in 0 until events.length() + extraEntries) {
                val key = "sub-" + nextKey++
                subscriptions[key] = events.optJSONObject(i) ?: JSONObject()
                entries.put(JSONObject().put("notify", true).put("key", key))
            }
        }
        webSocket.send(sync(batch.getString("name"), entries))
        batches += batch
    }

    private fun handshake(webSocket: WebSocket, text: String) {
        val fields = JSONObject(text)
        val signature = runCatching { Base64.getDecoder().decode(fields.optString("")) }.getOrNull()
        if (signature == null || signature.isEmpty() || !verify(key, challenge, signature)) {
            refused++
            webSocket.close(1008, "bad signature")
            return
        }
        handshaken = true
        accepted++
        webSocket.send(JSONObject().apply { fields.keys().forEach { put(it, if (badAck) "refused" else "") } }.toString())
    }

    /** Pushes an event to the subscription with [key]; [last] ends the subscription. */
    fun push(key: String, data: JSONObject, last: Boolean = false) {
        send(JSONObject().put("", "server").put("type", if (last) "end" else "event").put("key", key).put("data", data).toString())
    }

    /** Sends [text] as it is. */
    fun send(text: String): Boolean = socket?.send(text) ?: false

    /** Closes the socket from the server's side. */
    fun close(code: Int = 1001, reason: String = "going away") {
        socket?.close(code, reason)
    }

    /** The next subscribe batch, waiting up to [seconds]. */
    fun nextBatch(seconds: Long = 10): JSONObject? = batches.poll(seconds, TimeUnit.SECONDS)

    companion object {
        /** A sync reply: the acknowledgement of batch [batchId] with one entry per queued event. */
        fun sync(batchId: String, entries: JSONArray): String =
            JSONObject().put("", "server").put("type", "sync").put("body", JSONObject().put("batchId", batchId).put("entries", entries)).toString()
    }
}

/**
 * Answers the key request (GraphQL SocketKey; install before installGraphQL) and serves the live channel's
 * websocket on this server: any request asking for a websocket upgrade. [verify] checks a handshake's
 * signature of the challenge with the SDK's key.
 */
fun Backend.installLiveChannel(verify: (key: String, challenge: ByteArray, signature: ByteArray) -> Boolean): LiveChannel {
    val channel = LiveChannel(verify)
    route({ graphQLBody(it)?.optString("operationName") == "SocketKey" }) { request ->
        val key = graphQLBody(request)!!.optJSONObject("variables")?.optString("key").orEmpty()
        if (key.isEmpty()) graphQLError("Variable \$key is required", "ValidationError")
        else graphQLData(JSONObject().put("socketKey", channel.issueChallenge(key)))
    }
    route({ it.getHeader("Upgrade").equals("websocket", ignoreCase = true) }) {
        channel.attempts++
        if (channel.down) MockResponse().setResponseCode(503) else MockResponse().withWebSocketUpgrade(channel)
    }
    return channel
}
