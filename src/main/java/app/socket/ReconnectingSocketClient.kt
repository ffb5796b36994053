/*
 * Keeps one WebSocket open to a server picked by environment, opens each connection with a signed
 * handshake, and reopens it after closes, failures and missed heartbeats. connect() first passes a
 * rate limit and an active-state check. A coroutine then fetches a key id and a signed challenge
 * and builds the handshake JSON. openSocket() stores that JSON as pendingMessage, and onOpen()
 * sends it as the first frame. The OkHttp callbacks share socket, pendingMessage and
 * connectionState, and most of them drop events from any socket but the current one; the ready and
 * connected flags set by disconnect() and openSocket() decide whether onClosed() reconnects. Each
 * text frame re-arms the ping on handler, the handshake acknowledgement marks the state READY, and
 * other text goes to messageHandler.
 */
package app.socket

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.TrafficStats
import android.os.Handler
import android.os.SystemClock
import app.drm.msl.DataAgent
import app.drm.msl.MslKeyExchangeAgent
import app.drm.widevine.MslEnvironment
import app.events.upload.UncaughtExceptionReporter
import backoff.BackoffPolicy
import com.netflix.android.volley.toolbox.a_2
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.Base64Utils
import com.netflix.mediaclient.util.NetworkChecker
import com.netflix.mediaclient.util.RateLimiter
import app.feature.FeatureGate
import keyexchange.KeyRequest
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONException
import org.json.JSONObject
import tracking.ForegroundTracker
import app.status.StatusCodes

/**
 * Passes itself as the OkHttp listener for every socket it opens and runs key fetches as
 * coroutines on the coroutineContext it is given. Callbacks can arrive on other threads, so
 * connect, disconnect, onClosing, onOpen and openSocket are synchronized on this instance.
 */
class ReconnectingSocketClient(
    val context: Context,
    val handler: Handler,
    val deviceId: String,
    val userAgent: UserAgent,
    val mslAgent: DataAgent,
    listenerRegistry: ForegroundTracker,
    messageHandler: EventQueue,
    override val coroutineContext: CoroutineContext,
): WebSocketListener(), CoroutineScope {

    val listenerRegistry: ForegroundTracker = listenerRegistry
    /**
     * Gets onClose from every disconnect(), onStateChanged once the handshake is acknowledged, and
     * each other text frame through onTextMessage.
     */
    val messageHandler: EventQueue = messageHandler

    /**
     * The socket currently owned; callbacks compare against it to drop events from older sockets.
     * disconnect() sets it to null and openSocket() throws if it is still set, so the field holds
     * at most one socket at a time.
     */
    var socket: WebSocket? = null
    /**
     * Handshake JSON that onOpen() sends first. It stays set after sending until disconnect()
     * clears it, and sendPing() only sends while both it and socket are set.
     */
    var pendingMessage: String? = null
    /**
     * The one pending delayed reconnect. Each scheduleReconnect() call replaces it and removes its
     * predecessor from handler.
     */
    var scheduledReconnect: Runnable? = null
    var reconnectFlag: Boolean = false
    val logTag: String = LOG_TAG
    /**
     * Normal-closure status code from the WebSocket standard, sent by disconnect().
     */
    val closeCode: Int = 1000
    val pongText: String = PONG_TEXT
    val pingText: String = PING_TEXT
    val agentHeaderName: String = AGENT_HEADER_NAME
    val deviceHeaderName: String = DEVICE_HEADER_NAME
    val agentHeaderValue: String = AGENT_HEADER_VALUE
    val sessionHeaderName: String = SESSION_HEADER_NAME
    val sessionHeaderValue: String = SESSION_HEADER_VALUE
    /**
     * Limit on immediate retries in onFailure(). retryCount is incremented before the check, so
     * failures one to three reconnect at once and the fourth onward go through backoffPolicy.
     */
    val maxRetries: Int = 4
    /**
     * How long sendPing() waits for any incoming text before onPingTimeout() drops the connection:
     * 5000 ms = 5 s.
     */
    val pongTimeoutMillis: Long = 5000L
    /**
     * Gap between pings, 300000 ms = 5 minutes. Every text frame from the current socket restarts
     * it.
     */
    val pingIntervalMillis: Long = 300000L
    /**
     * Backoff settings, passed in this order to BackoffPolicy: a 1000 ms start, 0.5 jitter, a
     * factor of 2, a 60000 ms ceiling and a 900000 ms = 15 minute retry window.
     */
    val initialBackoffMillis: Int = 1000
    val jitterFactor: Double = 0.50
    val backoffMultiplier: Double = 2.0
    val maxBackoffMillis: Int = 60000
    val retryWindowMillis: Int = 900000
    /**
     * Counts connect() calls. It is built with one minute, and connect() refuses calls once more
     * than 10 have been made within that window.
     */
    val rateLimiter: RateLimiter = RateLimiter(TimeUnit.MINUTES.toMillis(1L))
    /**
     * ping counts pong replies received; close counts disconnects caused by the server sending the
     * ping text.
     */
    val pingCounter: ConnectionCounts = ConnectionCounts()
    /**
     * State shared by every callback: status, the ready and connected flags, the timestamps,
     * attempts and retryCount.
     */
    val connectionState: ConnectionState = ConnectionState()
    /**
     * Added to userAgent's listeners by start().
     */
    val userListener: SessionHolder = SessionHolder()
    /**
     * Lets start() register its listeners only on the first call.
     */
    val started: AtomicBoolean = AtomicBoolean(false)
    var networkAvailable: Boolean = false
    /**
     * Must stay below the backoff fields: Kotlin runs property initializers in declaration order,
     * so placed above them createBackoffPolicy() would read zeros.
     */
    val backoffPolicy: BackoffPolicy = createBackoffPolicy()

    // Heartbeat: pingRunnable sends a ping and arms pingTimeoutRunnable; any incoming text re-arms the ping.
    val pingTimeoutRunnable = Runnable { onPingTimeout() }
    val pingRunnable = Runnable { sendPing() }
    /**
     * Added to listenerRegistry by start(); it holds a reference to this client.
     */
    val connectivityListener: ConnectivityListener = ConnectivityListener(this)

    fun createBackoffPolicy(): BackoffPolicy {
        return BackoffPolicy(
            initialBackoffMillis,
            jitterFactor,
            backoffMultiplier,
            maxBackoffMillis,
            retryWindowMillis,
        )
    }

    /**
     * Delays of zero or less are ignored. The old runnable is removed first, so at most one
     * delayed reconnect stays queued: a call with 4000 ms after one with 2000 ms replaces it
     * rather than adding a second.
     */
    fun scheduleReconnect(delay: Long) {
        if (delay <= 0L) return
        scheduledReconnect?.let { handler.removeCallbacks(it) }
        scheduledReconnect = Runnable { onReconnectDue(delay) }
            .also { handler.postDelayed(it, delay) }
    }

    /**
     * Reconnects only if nothing made the state active while waiting. The reason text carries the
     * delay between its prefix and suffix, and reconnect is false.
     */
    private fun onReconnectDue(delay: Long) {
        if (!connectionState.isActive()) {
            val reason = RECONNECT_DUE_PREFIX + delay + RECONNECT_DUE_SUFFIX
            connect(reason, false)
        }
    }

    /**
     * Every call, refused ones included, increments the limiter count, and the first call of a
     * window stamps windowStart. With a one-minute window, calls 1 to 10 go ahead and an 11th
     * within 60 s is logged and dropped. Once more than the window has passed since windowStart,
     * the count is zeroed after this call's own check, so the next call counts as 1 and starts a
     * new window.
     */
    @Synchronized
    fun connect(reason: String?, reconnect: Boolean) {
        Log.debug(logTag, "$CONNECT_REASON_PREFIX$reason")
        if (++rateLimiter.count == 1) {
            rateLimiter.windowStart = System.currentTimeMillis()
        }
        val elapsedInWindow = System.currentTimeMillis() - rateLimiter.windowStart
        if (rateLimiter.count > 10 && elapsedInWindow <= rateLimiter.windowMillis) {
            val elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - rateLimiter.windowStart)
            Log.errorFormatted(RATE_LIMIT_TAG, RATE_LIMIT_FORMAT, arrayOf<Any>(rateLimiter.count, elapsedSeconds))
            Log.info(logTag, RATE_LIMITED_MESSAGE)
            return
        }

        if (System.currentTimeMillis() - rateLimiter.windowStart > rateLimiter.windowMillis) {
            Log.info(RATE_LIMIT_TAG, RATE_RESET_MESSAGE)
            rateLimiter.count = 0
        }

        // An active state, as ConnectionState.isActive() reports it, means a connection is already
        // under way, so nothing new is started.
        if (connectionState.isActive()) {
            Log.debug(logTag, ALREADY_CONNECTED_MESSAGE)
            return
        }

        // Set before the asynchronous key fetch, so the state shows a connection in progress while
        // the coroutine runs.
        connectionState.status = ConnectionStatus.CONNECTED
        // Fetch a signed key, then open the socket with the handshake as its first message.
        launch {
            // Any exception from fetchKey ends this attempt with FAILED, including its bad-status
            // and missing-field errors. Nothing here schedules a retry.
            val keyPair = try {
                fetchKey(this@ReconnectingSocketClient)
            } catch (e: Exception) {
                connectionState.status = ConnectionStatus.FAILED
                return@launch
            }
            // The handshake becomes pendingMessage, so it is the first frame sent once onOpen()
            // fires.
            openSocket(reconnect, buildHandshakeJson(this@ReconnectingSocketClient, keyPair))
        }
    }

    /**
     * The defaults matter to onClosed(). ready=true makes a later onClosed() for this socket
     * reconnect, and connected=false makes that reconnect pass reconnect=false. endTime is zeroed
     * so the next onOpen() stamps a fresh value.
     */
    @Synchronized
    fun disconnect(reason: String? = null, ready: Boolean = true, connected: Boolean = false) {
        Log.debug(logTag, "$DISCONNECT_LOG_PREFIX$reason")
        connectionState.status = ConnectionStatus.DISCONNECTED
        connectionState.endTime = 0L
        connectionState.connected = connected
        connectionState.ready = ready

        // The socket is closed before the field is cleared. With socket then null, onClosing()
        // treats this socket's later callback as stale while onClosed() still handles it.
        socket?.close(closeCode, reason)
        socket = null
        pendingMessage = null
        messageHandler.onClose()
    }

    /**
     * The get-then-set guard lets only the first call register; later calls return at once.
     */
    fun start() {
        if (started.get()) return
        started.set(true)

        Log.debug(logTag, START_MESSAGE)
        listenerRegistry.addListener(connectivityListener)
        SessionHolder.attach(this)
        userAgent.addListener(userListener)
        Log.debug(logTag, ADDING_NETWORK_CALLBACK_MESSAGE)

        // Asks for callbacks on networks with the internet capability. A failure here, from the
        // cast or the registration, is logged and sent as a network ErrorOccurred event without
        // being rethrown, so start() still completes with the other listeners added.
        try {
            val connectivityManager = context.getSystemService(CONNECTIVITY_SERVICE_NAME) as ConnectivityManager
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            val callback = NetworkChangeCallback(this)
            connectivityManager.registerNetworkCallback(request, callback)
        } catch (e1: Throwable) {
            Log.logFormattedError(logTag, e1, NETWORK_CALLBACK_ERROR_MESSAGE, emptyArray<Any>())
            val stackTrace = Log.getStackTraceString(e1)
            val details = ErrorDetails(NETWORK_CALLBACK_ERROR_MESSAGE, NETWORK_CALLBACK_ERROR_MESSAGE, null, stackTrace, null)
            Logger.logEvent(ErrorOccurred(null, ErrorType.network, details, NetflixPlatformProvider.gamePlaySessionId))
        }
    }

    /**
     * Unlike the other callbacks, this check lets a null socket pass, which is how a socket closed
     * by disconnect() still reaches the reconnect logic below. Each accepted close increments
     * attempts. When ready is set, which disconnect() does by default, startTime is stamped and
     * connect() is called with the stored connected flag.
     */
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        val ownedSocket = socket
        if (ownedSocket != null && ownedSocket != webSocket) {
            Log.warn(logTag, STALE_CLOSED_MESSAGE)
            return
        }
        Log.debug(logTag, CLOSED_LOG_PREFIX + code + CODE_REASON_SEPARATOR + reason)
        connectionState.status = ConnectionStatus.CLOSED
        connectionState.attempts++
        if (connectionState.ready) {
            connectionState.startTime = SystemClock.elapsedRealtime()
            Log.debug(logTag, CLOSED_RECONNECT_MESSAGE)
            connect(CLOSED_RECONNECT_REASON, connectionState.connected)
        } else {
            Log.error(logTag, UNEXPECTED_CLOSE_MESSAGE)
        }
    }

    /**
     * Handles the peer's close frame for the current socket only. A CLOSED or DISCONNECTED status
     * means the close was expected, so it is only logged. Any other status is treated as a
     * protocol error and calls disconnect(), whose defaults lead onClosed() to reconnect.
     */
    @Synchronized
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        if (socket != webSocket) {
            Log.warn(logTag, STALE_CLOSING_PREFIX + code + CODE_REASON_SEPARATOR + reason)
            return
        }
        Log.debug(logTag, CLOSING_LOG_PREFIX + code + CODE_REASON_SEPARATOR + reason)
        when (connectionState.status) {
            ConnectionStatus.CLOSED -> Log.debug(logTag, CLOSED_BY_SERVER_MESSAGE)

            ConnectionStatus.DISCONNECTED -> Log.debug(logTag, CLOSED_BY_CLIENT_MESSAGE)

            else -> {
                disconnect(PROTOCOL_ERROR_REASON)
                return
            }
        }
    }

    /**
     * Only the current socket's failure counts. The socket is first torn down with disconnect()
     * (ready=true), then reconnection is chosen: none without a network, an immediate connect() on
     * HTTP 401, and an immediate connect() while retryCount is under maxRetries. After that, a
     * delayed reconnect from backoffPolicy runs for as long as its window allows.
     */
    override fun onFailure(socket: WebSocket, t: Throwable, response: Response?) {
        if (this.socket != socket) {
            Log.warn(logTag, STALE_FAILURE_MESSAGE)
            return
        }
        connectionState.status = ConnectionStatus.FAILED
        if (response != null) {
            Log.logThrowable(logTag, t, FAILURE_LOG_PREFIX + response.code + FAILURE_CODE_SEPARATOR + response.message)
        } else {
            Log.logFormattedError(logTag, t, FAILURE_NO_RESPONSE_MESSAGE, emptyArray<Any>())
        }

        disconnect(FAILURE_DISCONNECT_REASON)
        if (!NetworkChecker.isConnected(context)) {
            Log.debug(logTag, NO_NETWORK_MESSAGE)
            return
        }

        // retryCount grows on every failure that gets this far, 401s included; in this class it is
        // set back to 0 only when the server sends the ping text.
        val code = response?.code
        connectionState.retryCount++
        if (code == 401) {
            val unauthorizedMsg = AUTH_FAILURE_MESSAGE
            Log.debug(logTag, unauthorizedMsg)
            Log.errorFormatted(AUTH_FAILURE_TAG, AUTH_FAILURE_FORMAT, arrayOf<Any>(unauthorizedMsg))
            // A 401 is logged, reported as an exception and retried at once with reconnect=false,
            // without checking maxRetries or backoff.
            UncaughtExceptionReporter.reportException(Throwable(unauthorizedMsg))

            connect(AUTH_ERROR_REASON, false)
            return
        }

        Log.warn(logTag, NON_AUTH_FAILURE_MESSAGE)

        // Example: the third failure gives retryCount 3, below 4, so the reason reads prefix, 3,
        // separator, 4 and ')' and connect() runs now. The fourth gives 4 and falls through to the
        // checks below.
        if (connectionState.retryCount < maxRetries) {
            connect(RETRY_REASON_PREFIX + connectionState.retryCount + RETRY_REASON_SEPARATOR + maxRetries + ')', false)
        } else if (!NetworkChecker.isConnected(context)) {
            Log.debug(logTag, RETRIES_EXHAUSTED_MESSAGE)
        } else if (!backoffPolicy.canRetry()) {
            Log.error(logTag, RETRY_WINDOW_EXCEEDED_MESSAGE)
        } else {
            // The delay comes from backoffPolicy, and scheduleReconnect() posts onReconnectDue()
            // after it; onOpen() resets the policy once a socket opens.
            val delayMs: Long = backoffPolicy.nextDelayMillis()
            val line = BACKOFF_LOG_PREFIX + maxRetries + BACKOFF_LOG_DELAY + delayMs + BACKOFF_LOG_SUFFIX
            Log.debug(logTag, line)
            scheduleReconnect(delayMs)
        }
    }

    /**
     * Any text from the current socket counts as liveness: the pending pong timeout is cancelled
     * and the next ping is pushed 5 minutes out before the payload is examined. Pong and ping
     * texts are compared after trimming, and everything else is parsed as JSON.
     */
    override fun onMessage(socket: WebSocket, text: String) {
        if (this.socket != socket) {
            Log.warn(logTag, STALE_MESSAGE_WARNING)
            return
        }
        Log.debug(logTag, MESSAGE_LOG_PREFIX + text)
        handler.removeCallbacks(pingTimeoutRunnable)
        handler.removeCallbacks(pingRunnable)
        Log.debug(logTag, PING_SCHEDULED_MESSAGE)
        handler.postDelayed(pingRunnable, pingIntervalMillis)
        val trimmedText: String = text.trim()
        when {
            (trimmedText == pongText) -> {
                Log.debug(logTag, PING_OK_MESSAGE)
                pingCounter.ping++
            }

            (trimmedText == pingText) -> {
                Log.warn(logTag, PONG_BAD_MESSAGE)
                // Receiving the ping text counts as a bad pong: the retry budget is reset and the
                // connection dropped, and disconnect()'s defaults make the onClosed() that follows
                // reconnect.
                pingCounter.close++
                connectionState.retryCount = 0
                disconnect(PONG_BAD_REASON)
            }

            else -> {
                // Only a JSON object counts as the acknowledgement, and only when its client
                // matches the handshake gate value, its type is the handshake type and its status
                // equals the ack value ignoring case. Text that fails to parse is logged and then
                // forwarded like any other message.
                val isHandshakeAck: Boolean = try {
                    val root = JSONObject(text)
                    (root.optString(JSON_KEY_CLIENT) == FeatureGate.handshake.value() &&
                        root.optString(JSON_KEY_TYPE) == HANDSHAKE_TYPE &&
                        root.optString(JSON_KEY_STATUS).equals(STATUS_ACK_VALUE, ignoreCase = true))
                } catch (e: JSONException) {
                    Log.errorFormatted(logTag, a_2.a(JSON_PARSE_ERROR_PREFIX, text), arrayOf<Any>(e))
                    false
                }
                if (isHandshakeAck) {
                    Log.debug(logTag, HANDSHAKE_ACK_MESSAGE)
                    // READY is reached only here, after the server accepts the handshake sent from
                    // onOpen().
                    connectionState.status = ConnectionStatus.READY
                    messageHandler.onStateChanged(connectionState)
                } else {
                    // Anything that is not a pong, the ping text or the acknowledgement is passed
                    // on unchanged and untrimmed.
                    messageHandler.onTextMessage(text)
                }
            }
        }
    }

    /**
     * Binary frames are never processed: those from the current socket are logged as hex, and
     * others as stale.
     */
    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        Log.warn(
            logTag,
            if (socket == webSocket) (BINARY_MESSAGE_PREFIX + bytes.hex() + BINARY_MESSAGE_SUFFIX) else STALE_MESSAGE_WARNING
        )
    }

    /**
     * Being synchronized like openSocket(), this waits until openSocket() has stored the socket
     * and pendingMessage, so the ownership check and the handshake send both see them. The pending
     * handshake goes out first. Then the status, open time and backoff are reset, and connected is
     * cleared so a later close reconnects with reconnect=false.
     */
    @Synchronized
    override fun onOpen(socket: WebSocket, response: Response) {
        if (this.socket != socket) {
            Log.warn(logTag, STALE_OPEN_MESSAGE)
            return
        }
        Log.debug(logTag, OPEN_MESSAGE)
        val msg = pendingMessage
        if (msg != null) {
            Log.debug(logTag, SEND_PENDING_PREFIX)
            socket.send(msg)
        }
        connectionState.status = ConnectionStatus.CONNECTED
        connectionState.endTime = SystemClock.elapsedRealtime()
        backoffPolicy.reset()
        Log.debug(logTag, "$OPEN_DURATION_PREFIX${connectionState.duration()}$OPEN_DURATION_SUFFIX")
        connectionState.connected = false
    }

    /**
     * Runs when no text arrived within 5 s of a ping. It drops the connection with ready=true so
     * onClosed() reconnects, and reposts the ping 5 minutes later.
     */
    private fun onPingTimeout() {
        Log.debug(logTag, PING_TIMEOUT_MESSAGE)
        disconnect(PING_TIMEOUT_REASON, true, false)
        Log.debug(logTag, PING_SCHEDULED_MESSAGE)
        handler.postDelayed(pingRunnable, pingIntervalMillis)
    }

    private fun sendPing() {
        // The timeout is armed before sending and also when the ping is skipped, so a skipped ping
        // still ends in onPingTimeout() unless text arrives first.
        handler.postDelayed(pingTimeoutRunnable, pongTimeoutMillis)
        if (socket != null && pendingMessage != null) {
            socket?.send(pingText)
        } else {
            Log.error(logTag, PING_SKIPPED_MESSAGE)
        }
    }

    /**
     * Builds a client whose cookie jar comes from userAgent and picks the URL by environment
     * ordinal: 1 staging, 2 dev, 3 QA, any other value production. The connected flag records the
     * caller's reconnect value until onOpen() clears it.
     */
    @Synchronized
    private fun openSocket(reconnect: Boolean, pendingMessage: String?) {
        val client = OkHttpClient().newBuilder()
            .cookieJar(SessionCookieJar(userAgent))
            .build()
        // The environment resolves the address against the endpoint setting.
        val environment = MslEnvironment.fromContext(context)
        val url = environment.getUrl(when (environment.ordinal) {
            1    -> STAGING_URL
            2    -> DEV_URL
            3    -> QA_URL
            else -> PROD_URL
        })
        Log.debug(logTag, CONNECT_LOG_PREFIX + url + CONNECT_LOG_SEPARATOR + agentHeaderValue)

        // OkHttp refuses a header without a name: a header whose name is empty is left out.
        val request: Request = Request.Builder()
            .url(url)
            .apply {
                listOf(agentHeaderName to agentHeaderValue, deviceHeaderName to deviceId, sessionHeaderName to sessionHeaderValue)
                    .filter { it.first.isNotEmpty() }.forEach { addHeader(it.first, it.second) }
            }
            .build()

        connectionState.connected = reconnect

        for ((name, value) in request.headers) {
            Log.debug(logTag, HEADER_LOG_PREFIX + name + HEADER_LOG_SEPARATOR + value)
        }

        TrafficStats.setThreadStatsTag(0)

        // The throw keeps a second socket from replacing one still owned; connect() calls this
        // only after finding no active state.
        if (this.socket != null) throw IllegalStateException(ALREADY_OPEN_MESSAGE)
        // newWebSocket returns at once and connects in the background. Because this method holds
        // the lock, onOpen() cannot check ownership before socket and pendingMessage are stored.
        this.socket = client.newWebSocket(request, this)
        this.pendingMessage = pendingMessage
    }

    /**
     * mslAgent must be an MslKeyExchangeAgent, or the cast throws and connect() records FAILED.
     * The current key is encoded and sent in a KeyRequest, and the response needs status OK, a
     * keyId and a challenge, or a RuntimeException is thrown. The challenge is Base64-decoded and
     * signed by the same client, and the Base64 signature is returned paired with the keyId.
     */
    private suspend fun fetchKey(client: ReconnectingSocketClient): Pair<String, String> {
        Log.debug(client.logTag, FETCH_KEY_MESSAGE)
        val mslKeyExchangeAgent = client.mslAgent as MslKeyExchangeAgent
        // A read or encode failure is logged and recorded as an error event with KEY_READ_ERROR
        // before the request is built.
        val encodedKey: String? = try {
            val keyManager = mslKeyExchangeAgent.mslClient.keyManager
            keyManager.encodeKey(keyManager.currentKey())
        } catch (e: Exception) {
            Log.errorFormatted(KEY_ERROR_TAG, KEY_READ_ERROR_MESSAGE, arrayOf<Any>(e))
            mslKeyExchangeAgent.logErrorEvent(
                StatusCodes.KEY_READ_ERROR,
                NetflixPlatformProvider.gamePlaySessionId,
                e
            )
            null
        }
        val graphQLRepository = client.userAgent.graphQLRepository
        val response = KeyRequest(graphQLRepository, encodedKey!!)
            .execute()
        if (response.statusCode != StatusCode.OK) {
            val msg = KEY_STATUS_FAILED_PREFIX + response.statusCode
            Log.debug(client.logTag, msg)
            throw RuntimeException(msg)
        }

        if (response.keyId == null) {
            val msg = MISSING_KEY_ID_MESSAGE
            Log.debug(client.logTag, msg)
            throw RuntimeException(msg)
        }

        if (response.challenge == null) {
            val msg = MISSING_CHALLENGE_MESSAGE
            Log.debug(client.logTag, msg)
            throw RuntimeException(msg)
        }

        val key: ByteArray = Base64Utils.decode(response.challenge)
        // A signing failure is logged and recorded as an error event with SIGN_ERROR.
        val signature: ByteArray? = try {
            mslKeyExchangeAgent.mslClient.sign(key)
        } catch (e: Exception) {
            Log.errorFormatted(KEY_ERROR_TAG, SIGN_ERROR_PREFIX + key, arrayOf<Any>(e))
            mslKeyExchangeAgent.logErrorEvent(
                StatusCodes.SIGN_ERROR,
                NetflixPlatformProvider.gamePlaySessionId,
                e
            )
            null
        }
        val signedKey: String = Base64Utils.encode(signature)

        Log.debug(client.logTag, buildString {
            append(KEY_LOG_PREFIX)
            append(response.keyId)
            append(KEY_LOG_CHALLENGE_SEPARATOR)
            append(response.challenge)
        })

        return response.keyId!! to signedKey
    }

    /**
     * Builds the first frame: the client gate value, type, mode, a random nonce, the key id and
     * the signature. putOpt leaves out any key whose value is null.
     */
    private fun buildHandshakeJson(client: ReconnectingSocketClient, keyPair: Pair<String, String>
    ): String {
        return JSONObject().apply {
            putOpt(JSON_KEY_CLIENT, FeatureGate.handshake.value())
            putOpt(JSON_KEY_TYPE, HANDSHAKE_TYPE)
            putOpt(JSON_KEY_MODE, HANDSHAKE_MODE)
            // nextInt excludes its upper bound, so the nonce falls in 20001..2147483646, drawn
            // from SecureRandom.
            putOpt(JSON_KEY_NONCE, SecureRandom().asKotlinRandom().nextInt(20001, Int.MAX_VALUE))
            putOpt(JSON_KEY_KEY_ID, keyPair.first)
            putOpt(JSON_KEY_SIGNATURE, keyPair.second)
        }.toString()
    }

    companion object {
        // Message strings, decoded once when the class is initialized.
        internal lateinit var NON_AUTH_FAILURE_MESSAGE: String
        internal lateinit var JSON_KEY_NONCE: String
        internal lateinit var DEV_URL: String
        internal lateinit var RATE_LIMIT_TAG: String
        internal lateinit var CLOSED_LOG_PREFIX: String
        internal lateinit var HANDSHAKE_TYPE: String
        internal lateinit var DEVICE_HEADER_NAME: String
        internal lateinit var RETRY_WINDOW_EXCEEDED_MESSAGE: String
        internal lateinit var SEND_PENDING_PREFIX: String
        internal lateinit var HEADER_LOG_PREFIX: String
        internal lateinit var CONNECT_LOG_SEPARATOR: String
        internal lateinit var KEY_LOG_PREFIX: String
        internal lateinit var SESSION_HEADER_NAME: String
        internal lateinit var NO_NETWORK_MESSAGE: String
        internal lateinit var AGENT_HEADER_NAME: String
        internal lateinit var STALE_FAILURE_MESSAGE: String
        internal lateinit var BACKOFF_LOG_PREFIX: String
        internal lateinit var UNEXPECTED_CLOSE_MESSAGE: String
        internal lateinit var RATE_RESET_MESSAGE: String
        internal lateinit var RECONNECT_DUE_SUFFIX: String
        internal lateinit var PING_TEXT: String
        internal lateinit var STALE_MESSAGE_WARNING: String
        internal lateinit var KEY_ERROR_TAG: String
        internal lateinit var PING_TIMEOUT_MESSAGE: String
        internal lateinit var RATE_LIMITED_MESSAGE: String
        internal lateinit var FAILURE_DISCONNECT_REASON: String
        internal lateinit var AUTH_FAILURE_MESSAGE: String
        internal lateinit var JSON_KEY_KEY_ID: String
        internal lateinit var BACKOFF_LOG_DELAY: String
        internal lateinit var PROD_URL: String
        internal lateinit var JSON_KEY_CLIENT: String
        internal lateinit var DISCONNECT_LOG_PREFIX: String
        internal lateinit var CLOSING_LOG_PREFIX: String
        internal lateinit var CLOSED_RECONNECT_REASON: String
        internal lateinit var PONG_TEXT: String
        internal lateinit var RETRY_REASON_PREFIX: String
        internal lateinit var PONG_BAD_MESSAGE: String
        internal lateinit var PING_OK_MESSAGE: String
        internal lateinit var JSON_KEY_MODE: String
        internal lateinit var ADDING_NETWORK_CALLBACK_MESSAGE: String
        internal lateinit var CONNECTIVITY_SERVICE_NAME: String
        internal lateinit var NETWORK_CALLBACK_ERROR_MESSAGE: String
        internal lateinit var BINARY_MESSAGE_SUFFIX: String
        internal lateinit var RETRY_REASON_SEPARATOR: String
        internal lateinit var CONNECT_LOG_PREFIX: String
        internal lateinit var AUTH_FAILURE_FORMAT: String
        internal lateinit var MESSAGE_LOG_PREFIX: String
        internal lateinit var OPEN_MESSAGE: String
        internal lateinit var START_MESSAGE: String
        internal lateinit var JSON_KEY_SIGNATURE: String
        internal lateinit var KEY_LOG_CHALLENGE_SEPARATOR: String
        internal lateinit var CLOSED_BY_CLIENT_MESSAGE: String
        internal lateinit var PING_SKIPPED_MESSAGE: String
        internal lateinit var RECONNECT_DUE_PREFIX: String
        internal lateinit var MISSING_CHALLENGE_MESSAGE: String
        internal lateinit var MISSING_KEY_ID_MESSAGE: String
        internal lateinit var AUTH_FAILURE_TAG: String
        internal lateinit var ALREADY_OPEN_MESSAGE: String
        internal lateinit var STALE_CLOSING_PREFIX: String
        internal lateinit var CLOSED_BY_SERVER_MESSAGE: String
        internal lateinit var FAILURE_LOG_PREFIX: String
        internal lateinit var CONNECT_REASON_PREFIX: String
        internal lateinit var AGENT_HEADER_VALUE: String
        internal lateinit var RETRIES_EXHAUSTED_MESSAGE: String
        internal lateinit var BINARY_MESSAGE_PREFIX: String
        internal lateinit var RATE_LIMIT_FORMAT: String
        internal lateinit var LOG_TAG: String
        internal lateinit var PING_SCHEDULED_MESSAGE: String
        internal lateinit var QA_URL: String
        internal lateinit var FAILURE_CODE_SEPARATOR: String
        internal lateinit var SESSION_HEADER_VALUE: String
        internal lateinit var KEY_READ_ERROR_MESSAGE: String
        internal lateinit var STALE_OPEN_MESSAGE: String
        internal lateinit var STATUS_ACK_VALUE: String
        internal lateinit var JSON_KEY_TYPE: String
        internal lateinit var CODE_REASON_SEPARATOR: String
        internal lateinit var HANDSHAKE_ACK_MESSAGE: String
        internal lateinit var BACKOFF_LOG_SUFFIX: String
        internal lateinit var JSON_KEY_STATUS: String
        internal lateinit var AUTH_ERROR_REASON: String
        internal lateinit var ALREADY_CONNECTED_MESSAGE: String
        internal lateinit var OPEN_DURATION_SUFFIX: String
        internal lateinit var PONG_BAD_REASON: String
        internal lateinit var OPEN_DURATION_PREFIX: String
        internal lateinit var SIGN_ERROR_PREFIX: String
        internal lateinit var FAILURE_NO_RESPONSE_MESSAGE: String
        internal lateinit var CLOSED_RECONNECT_MESSAGE: String
        internal lateinit var PROTOCOL_ERROR_REASON: String
        internal lateinit var KEY_STATUS_FAILED_PREFIX: String
        internal lateinit var HANDSHAKE_MODE: String
        internal lateinit var JSON_PARSE_ERROR_PREFIX: String
        internal lateinit var STALE_CLOSED_MESSAGE: String
        internal lateinit var STAGING_URL: String
        internal lateinit var PING_TIMEOUT_REASON: String
        internal lateinit var FETCH_KEY_MESSAGE: String
        internal lateinit var HEADER_LOG_SEPARATOR: String

        init {
            loadStrings(false)
        }

        /**
         * Assigns every companion string from ConnectionStatus.decodeString. Instance fields such
         * as logTag and the header names copy these values at construction, so a later call
         * affects only clients built afterwards and code that reads the companion fields directly.
         */
        @JvmStatic
        fun loadStrings(reload: Boolean) {
            if (reload) {
                loadStrings(false)
            }
            NON_AUTH_FAILURE_MESSAGE = ConnectionStatus.decodeString("")
            JSON_KEY_NONCE = ConnectionStatus.decodeString("")
            DEV_URL = ConnectionStatus.decodeString("")
            RATE_LIMIT_TAG = ConnectionStatus.decodeString("")
            CLOSED_LOG_PREFIX = ConnectionStatus.decodeString("")
            HANDSHAKE_TYPE = ConnectionStatus.decodeString("")
            DEVICE_HEADER_NAME = ConnectionStatus.decodeString("")
            RETRY_WINDOW_EXCEEDED_MESSAGE = ConnectionStatus.decodeString("")
            SEND_PENDING_PREFIX = ConnectionStatus.decodeString("")
            HEADER_LOG_PREFIX = ConnectionStatus.decodeString("")
            CONNECT_LOG_SEPARATOR = ConnectionStatus.decodeString("")
            KEY_LOG_PREFIX = ConnectionStatus.decodeString("")
            SESSION_HEADER_NAME = ConnectionStatus.decodeString("")
            NO_NETWORK_MESSAGE = ConnectionStatus.decodeString("")
            AGENT_HEADER_NAME = ConnectionStatus.decodeString("")
            STALE_FAILURE_MESSAGE = ConnectionStatus.decodeString("")
            BACKOFF_LOG_PREFIX = ConnectionStatus.decodeString("")
            UNEXPECTED_CLOSE_MESSAGE = ConnectionStatus.decodeString("")
            RATE_RESET_MESSAGE = ConnectionStatus.decodeString("")
            RECONNECT_DUE_SUFFIX = ConnectionStatus.decodeString("")
            PING_TEXT = ConnectionStatus.decodeString("")
            STALE_MESSAGE_WARNING = ConnectionStatus.decodeString("")
            KEY_ERROR_TAG = ConnectionStatus.decodeString("")
            PING_TIMEOUT_MESSAGE = ConnectionStatus.decodeString("")
            RATE_LIMITED_MESSAGE = ConnectionStatus.decodeString("")
            FAILURE_DISCONNECT_REASON = ConnectionStatus.decodeString("")
            AUTH_FAILURE_MESSAGE = ConnectionStatus.decodeString("")
            JSON_KEY_KEY_ID = ConnectionStatus.decodeString("")
            BACKOFF_LOG_DELAY = ConnectionStatus.decodeString("")
            PROD_URL = ConnectionStatus.decodeString("")
            JSON_KEY_CLIENT = ConnectionStatus.decodeString("")
            DISCONNECT_LOG_PREFIX = ConnectionStatus.decodeString("")
            CLOSING_LOG_PREFIX = ConnectionStatus.decodeString("")
            CLOSED_RECONNECT_REASON = ConnectionStatus.decodeString("")
            PONG_TEXT = ConnectionStatus.decodeString("")
            RETRY_REASON_PREFIX = ConnectionStatus.decodeString("")
            PONG_BAD_MESSAGE = ConnectionStatus.decodeString("")
            PING_OK_MESSAGE = ConnectionStatus.decodeString("")
            JSON_KEY_MODE = ConnectionStatus.decodeString("")
            ADDING_NETWORK_CALLBACK_MESSAGE = ConnectionStatus.decodeString("")
            CONNECTIVITY_SERVICE_NAME = ConnectionStatus.decodeString("")
            NETWORK_CALLBACK_ERROR_MESSAGE = ConnectionStatus.decodeString("")
            BINARY_MESSAGE_SUFFIX = ConnectionStatus.decodeString("")
            RETRY_REASON_SEPARATOR = ConnectionStatus.decodeString("")
            CONNECT_LOG_PREFIX = ConnectionStatus.decodeString("")
            AUTH_FAILURE_FORMAT = ConnectionStatus.decodeString("")
            MESSAGE_LOG_PREFIX = ConnectionStatus.decodeString("")
            OPEN_MESSAGE = ConnectionStatus.decodeString("")
            START_MESSAGE = ConnectionStatus.decodeString("")
            JSON_KEY_SIGNATURE = ConnectionStatus.decodeString("")
            KEY_LOG_CHALLENGE_SEPARATOR = ConnectionStatus.decodeString("")
            CLOSED_BY_CLIENT_MESSAGE = ConnectionStatus.decodeString("")
            PING_SKIPPED_MESSAGE = ConnectionStatus.decodeString("")
            RECONNECT_DUE_PREFIX = ConnectionStatus.decodeString("")
            MISSING_CHALLENGE_MESSAGE = ConnectionStatus.decodeString("")
            MISSING_KEY_ID_MESSAGE = ConnectionStatus.decodeString("")
            AUTH_FAILURE_TAG = ConnectionStatus.decodeString("")
            ALREADY_OPEN_MESSAGE = ConnectionStatus.decodeString("")
            STALE_CLOSING_PREFIX = ConnectionStatus.decodeString("")
            CLOSED_BY_SERVER_MESSAGE = ConnectionStatus.decodeString("")
            FAILURE_LOG_PREFIX = ConnectionStatus.decodeString("")
            CONNECT_REASON_PREFIX = ConnectionStatus.decodeString("")
            AGENT_HEADER_VALUE = ConnectionStatus.decodeString("")
            RETRIES_EXHAUSTED_MESSAGE = ConnectionStatus.decodeString("")
            BINARY_MESSAGE_PREFIX = ConnectionStatus.decodeString("")
            RATE_LIMIT_FORMAT = ConnectionStatus.decodeString("")
            LOG_TAG = ConnectionStatus.decodeString("")
            PING_SCHEDULED_MESSAGE = ConnectionStatus.decodeString("")
            QA_URL = ConnectionStatus.decodeString("")
            FAILURE_CODE_SEPARATOR = ConnectionStatus.decodeString("")
            SESSION_HEADER_VALUE = ConnectionStatus.decodeString("")
            KEY_READ_ERROR_MESSAGE = ConnectionStatus.decodeString("")
            STALE_OPEN_MESSAGE = ConnectionStatus.decodeString("")
            STATUS_ACK_VALUE = ConnectionStatus.decodeString("")
            JSON_KEY_TYPE = ConnectionStatus.decodeString("")
            CODE_REASON_SEPARATOR = ConnectionStatus.decodeString("")
            HANDSHAKE_ACK_MESSAGE = ConnectionStatus.decodeString("")
            BACKOFF_LOG_SUFFIX = ConnectionStatus.decodeString("")
            JSON_KEY_STATUS = ConnectionStatus.decodeString("")
            AUTH_ERROR_REASON = ConnectionStatus.decodeString("")
            ALREADY_CONNECTED_MESSAGE = ConnectionStatus.decodeString("")
            OPEN_DURATION_SUFFIX = ConnectionStatus.decodeString("")
            PONG_BAD_REASON = ConnectionStatus.decodeString("")
            OPEN_DURATION_PREFIX = ConnectionStatus.decodeString("")
            SIGN_ERROR_PREFIX = ConnectionStatus.decodeString("")
            FAILURE_NO_RESPONSE_MESSAGE = ConnectionStatus.decodeString("")
            CLOSED_RECONNECT_MESSAGE = ConnectionStatus.decodeString("")
            PROTOCOL_ERROR_REASON = ConnectionStatus.decodeString("")
            KEY_STATUS_FAILED_PREFIX = ConnectionStatus.decodeString("")
            HANDSHAKE_MODE = ConnectionStatus.decodeString("")
            JSON_PARSE_ERROR_PREFIX = ConnectionStatus.decodeString("")
            STALE_CLOSED_MESSAGE = ConnectionStatus.decodeString("")
            STAGING_URL = ConnectionStatus.decodeString("")
            PING_TIMEOUT_REASON = ConnectionStatus.decodeString("")
            FETCH_KEY_MESSAGE = ConnectionStatus.decodeString("")
            HEADER_LOG_SEPARATOR = ConnectionStatus.decodeString("")
        }
    }
}
