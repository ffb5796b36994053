/*
 * Sets up a key-exchange session through an MslClient and handles the JSON replies to its
 * requests. start looks up other agents in the registry to build MslCoreConfig and
 * MslSessionManager, creates mslClient, then runs ensureSession and reports one final status
 * through initCompleted. sendRequest sends with up to four attempts, takes a Base64 payload out of
 * the reply, and handles retry and error sections by resending at once or by running initRunnable
 * in a launched coroutine; it also stores server and local clock values. retryCount is shared by
 * start and by every retry branch of sendRequest. Every method other than start needs start to
 * have assigned mslClient first.
 */
package app.drm.msl

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.Base64Utils
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.ErrorMatcher
import com.netflix.mediaclient.util.RefreshTimer
import com.netflix.mediaclient.util.StringUtils
import com.netflix.msl.EsnMigrationFailedNoNetworkException
import com.netflix.msl.MslErrorException
import com.netflix.msl.MslException
import com.netflix.nfgsdk.internal.PlatformClientContext
import backoff.BackoffPolicy
import app.backoff.IdentityValidator
import app.crypto.BaseError
import drm.DrmErrorReporter
import config.MslConfig
import app.drm.widevine.DrmSetupAgent
import app.events.upload.TelemetryAgent
import app.gamesession.GameSessionAgent
import app.gamesession.ProfileAgent
import app.json.JsonObject
import app.msl.ClientBuilder
import app.msl.MslClient
import app.msl.request.MslRequestAttempt
import app.platform.AgentBase
import app.platform.AgentRegistry
import app.state.SharedState
import app.status.BaseStatus
import app.status.ErrorStatus
import app.status.StatusCodes
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Agent that owns the key-exchange client. statusListener is told about mapped MSL errors and
 * turns other exceptions into statuses during start.
 */
class MslKeyExchangeAgent(
    context: PlatformClientContext,
    statusListener: DrmErrorReporter,
    entries: List<*>
) : AgentBase(context, entries), DataAgent {
    /**
     * Assigned only inside start's try block. Reading it before then throws
     * UninitializedPropertyAccessException, and the same happens if construction failed.
     */
    lateinit var mslClient: MslClient
    /**
     * One budget for the restart loop in start, the retry section of sendRequest and error code 2.
     * Each path raises it by one and keeps retrying only while it stays at or below 5, so retries
     * on one path use up the budget of the others.
     */
    private var retryCount: Int = 0
    private val statusListener: DrmErrorReporter = statusListener
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Consulted only by the error-code-2 branch of sendRequest, both for whether another retry is
     * allowed and for how long to wait.
     */
    private val backoffPolicy = createBackoffPolicy()
    override val agentName: String = ClientBuilder.decrypt("")
    /**
     * Starts a fresh key exchange with no identity and no data, asynchronously. Anything it throws
     * is logged and not rethrown, so it can run inside a launched coroutine without the failure
     * escaping.
     */
    private val initRunnable: Runnable = Runnable { MslKeyExchangeAgent.initSession(this) }
    /**
     * These lookups run on first access, after the registry exists. The lookups with !! or a
     * non-null cast throw if the agent is not registered.
     */
    private val configAgent: TelemetryAgent? by lazy { MslKeyExchangeAgent.lookupConfigAgent(this) }
    private val userAgent: UserAgent by lazy { MslKeyExchangeAgent.lookupUserAgent(this) }
    private val cryptoAgent: DrmSetupAgent by lazy { MslKeyExchangeAgent.lookupCryptoAgent(this) }
    /**
     * Cast to ProfileAgent wherever a session id is needed for error events, so the registered
     * instance must also be a ProfileAgent.
     */
    val eventAgent: GameSessionAgent by lazy { MslKeyExchangeAgent.lookupEventAgent(this) }
    companion object {
        private fun createBackoffPolicy(): BackoffPolicy {
            return BackoffPolicy()
        }

        /**
         * Body of initRunnable. The swallow-and-log catch keeps background retries from throwing
         * into their coroutine.
         */
        private fun initSession(agent: MslKeyExchangeAgent) {
            try {
                agent.sendRequest(null, null, false)
            } catch (e: Throwable) {
                Log.logThrowable(
                    ClientBuilder.decrypt(""), e,
                    ClientBuilder.decrypt("")
                )
            }
        }

        private fun lookupCryptoAgent(agent: MslKeyExchangeAgent): DrmSetupAgent {
            // The !! throws NullPointerException when no DrmSetupAgent is registered, and this
            // happens on the first use of cryptoAgent in start.
            return (agent.registry() as AgentRegistry).getAgent(DrmSetupAgent::class.java)!!
        }

        private fun lookupEventAgent(agent: MslKeyExchangeAgent): GameSessionAgent {
            // The non-null cast throws if the registry returns null for this class.
            return (agent.registry() as AgentRegistry).getAgent(
                GameSessionAgent::class.java
            ) as GameSessionAgent
        }

        private fun lookupConfigAgent(agent: MslKeyExchangeAgent): TelemetryAgent? {
            // Unlike the other lookups this one keeps the nullable result, so a missing agent
            // leaves configAgent null.
            return (agent.registry() as AgentRegistry).getAgent(
                TelemetryAgent::class.java
            )
        }

        private fun lookupUserAgent(agent: MslKeyExchangeAgent): UserAgent {
            return (agent.registry() as AgentRegistry).getAgent(UserAgent::class.java)!!
        }
    }

    /**
     * Turns three families of MSL error into fixed statuses and reports each to statusListener.
     * ENTITY_REVOKED is reported without the exception, the other two with it. Any other error
     * gives null, and start treats null as non-fatal. For example, USERIDTOKEN_EXPIRED matches the
     * second branch and yields MSL_ERROR_204042.
     */
    fun mapMslError(e: MslErrorException): BaseStatus? {
        val mslError = e.a
        return if (ErrorMatcher.matches(mslError, BaseError.ENTITY_REVOKED.value)) {
            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
            statusListener.reportError(StatusCode.MSL_ERROR_207007, null)
            StatusCodes.MSL_ERROR_207007
        } else if (ErrorMatcher.matches(mslError, BaseError.USER_AUTH_FAILED.value) || ErrorMatcher.matches(mslError, BaseError.USERIDTOKEN_EXPIRED.value)) {
            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
            statusListener.reportError(StatusCode.MSL_ERROR_204042, e)
            StatusCodes.MSL_ERROR_204042
        } else if (ErrorMatcher.matches(mslError, BaseError.MESSAGE_VERIFICATION_FAILED.value)) {
            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
            statusListener.reportError(StatusCode.MSL_ERROR_207004, e)
            StatusCodes.MSL_ERROR_207004
        } else {
            return null
        }
    }

    /**
     * Steps must stay in this order: build the client, stop on a negative init status, make sure a
     * session exists, then record the attempt and report OK. Each exit path calls initCompleted
     * exactly once for that invocation.
     */
    public override fun start() {
        Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
        val coreConfig = MslCoreConfig(cryptoAgent)
        val mslConfig = (registry() as AgentRegistry).getAgent(
            MslConfig::class.java
        )!!
        val foregroundTracker = (registry() as AgentRegistry).foregroundTracker
        val sessionManager = MslSessionManager(
            context,
            userAgent,
            mslConfig,
            statusListener,
            foregroundTracker
        )
        // A successful construction clears SharedState.current. The two failure statuses are
        // logged as drm error events with the current session id before they are returned.
        val initStatus: BaseStatus = try {
            mslClient = MslClient(coreConfig, sessionManager)
            SharedState.current = null
            StatusCodes.OK
        } catch (e: EsnMigrationFailedNoNetworkException) {
            Log.logThrowable(ClientBuilder.decrypt(""), e, ClientBuilder.decrypt(""))
            val failed = StatusCodes.ESN_MIGRATION_FAILED
            logErrorEvent(failed, (eventAgent as ProfileAgent).currentSessionId(), e)
            failed
        } catch (e: Throwable) {
            Log.logThrowable(ClientBuilder.decrypt(""), e, ClientBuilder.decrypt(""))
            val failed = StatusCodes.MSL_INIT_FAILED
            logErrorEvent(failed, (eventAgent as ProfileAgent).currentSessionId(), e)
            failed
        }
        // Only a negative status code ends setup here. StatusCodes.OK passes through to
        // ensureSession.
        if (initStatus.statusCode.value < 0) {
            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
            initCompleted(initStatus)
            return
        }
        try {
            ensureSession()
        } catch (e: MslErrorException) {
            // KEYX_REQUIRED restarts the whole of start, which also rebuilds mslClient. With
            // retryCount starting at 0, calls one to five recurse, and the sixth raises it to 6,
            // which exceeds 5 and gives MSL_RETRY_LIMIT_REACHED.
            val status: BaseStatus? = if (ErrorMatcher.matches(e.a, BaseError.KEYX_REQUIRED.value)) {
                Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                retryCount = retryCount + 1
                if (retryCount > 5) {
                    Log.error(
                        ClientBuilder.decrypt(""),
                        ClientBuilder.decrypt("") + retryCount + ClientBuilder.decrypt("")
                    )
                    StatusCodes.MSL_RETRY_LIMIT_REACHED
                } else {
                    // The recursive call does its own initCompleted, so this frame returns without
                    // reporting anything.
                    return start()
                }
            } else {
                mapMslError(e)
            }
            // An unmapped error is not fatal; the session setup counts as done
            if (status != null) {
                logErrorEvent(status, (eventAgent as ProfileAgent).currentSessionId(), e)
                Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                initCompleted(status)
                return
            }
        } catch (e: Throwable) {
            // Any other exception is converted by statusListener.mapException, logged with its
            // code, and reported as the final status.
            val status = statusListener.mapException(e)
            Log.logThrowable(
                ClientBuilder.decrypt(""),
                e, ClientBuilder.decrypt("") + status.statusCode
            )
            logErrorEvent(status, (eventAgent as ProfileAgent).currentSessionId(), e)
            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
            initCompleted(status)
            return
        }
        // Reached on success and also after an unmapped MslErrorException, since both count as a
        // completed setup.
        DrmErrorReporter.retryGate.recordAttempt(context)
        Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
        initCompleted(StatusCodes.OK)
    }

    /**
     * Casts status to BaseStatus, which throws ClassCastException for any other Status. The event
     * carries the numeric code as text, the code name and the stack trace of error.
     */
    fun logErrorEvent(status: Status, sessionId: String?, error: Throwable?) {
        val baseStatus = status as BaseStatus
        Logger.logEvent(
            ErrorOccurred(
                null,
                ErrorType.drm,
                ErrorDetails(
                    baseStatus.statusCode.value.toString(),
                    baseStatus.statusCode.name,
                    null,
                    Log.getStackTraceString(error),
                    null
                ),
                sessionId
            )
        )
    }

    /**
     * A null identity short-circuits to false without touching mslClient. Otherwise the answer is
     * whether the store holds an entry for that identity.
     */
    fun hasCachedEntry(identity: String?): Boolean {
        if (identity == null) return false
        return mslClient.store.find(identity) != null || false
    }

    @Throws(MslException::class)
    fun sendRequest(identity: String?, requestData: ByteArray?, synchronous: Boolean): ByteArray? {
        // Both branches make the same call and differ only in the data passed. A null request from
        // createRequest fails the !! with NullPointerException.
        val request = if (requestData != null) {
            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
            mslClient.createRequest(requestData)!!
        } else {
            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
            mslClient.createRequest(null)!!
        }
        Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt("") + identity + ClientBuilder.decrypt("") + request)
        // Round-trip time is measured from here so that half of it can be added to the server
        // clock value further down.
        val startTime = SystemClock.elapsedRealtime()
        val response: JsonObject
        // A null or empty identity uses the send overload without an identity; any other identity
        // is passed along.
        if (StringUtils.isEmpty(identity)) {
            val client = mslClient
            val flags: List<Nothing> = emptyList()
            response = run {
                // Attempts 0 to 3 give four tries, each opened by beginAttempt. A failure on
                // attempt 3 calls failAttempt(4, e) and rethrows that exception to the caller.
                var attempt = 0
                while (attempt <= 3) {
                    client.beginAttempt(attempt)
                    val requestBuilder = MslRequestAttempt(client)
                    try {
                        return@run requestBuilder.send(request, flags)
                    } catch (e: Throwable) {
                        attempt = if (attempt != 3) attempt + 1 else {
                            client.failAttempt(attempt + 1, e)
                            throw e
                        }
                    }
                }
                throw IllegalStateException(ClientBuilder.decrypt(""))
            }
        } else {
            val client = mslClient
            val flags: List<Nothing> = emptyList()
            response = run {
                var attempt = 0
                while (attempt <= 3) {
                    client.beginAttempt(attempt)
                    val requestBuilder = MslRequestAttempt(client)
                    try {
                        return@run requestBuilder.send(identity, request, flags)
                    } catch (e: Throwable) {
                        attempt = if (attempt != 3) attempt + 1 else {
                            client.failAttempt(attempt + 1, e)
                            throw e
                        }
                    }
                }
                throw IllegalStateException(ClientBuilder.decrypt(""))
            }
        }
        val elapsed = SystemClock.elapsedRealtime() - startTime
        Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt("") + elapsed + ClientBuilder.decrypt(""))
        Log.logChunked(ClientBuilder.decrypt(""), ClientBuilder.decrypt("") + response)
        var responsePayload: ByteArray? = null
        // When the payload section holds an error entry, the payload is null and the error code is
        // only logged. The code stays 0 if it is missing or cannot be read as an int.
        if (response.map.containsKey(ClientBuilder.decrypt(""))) {
            val payload = response.getJsonObject(ClientBuilder.decrypt(""))
            responsePayload = if (payload.map.containsKey(ClientBuilder.decrypt(""))) {
                var errorCode = 0
                try {
                    errorCode = payload.getInt(ClientBuilder.decrypt(""))
                } catch (e: Exception) {
                    // keeps the default code
                }
                Log.errorFormatted(
                    ClientBuilder.decrypt(""),
                    ClientBuilder.decrypt(""), errorCode
                )
                null
            } else {
                // A missing payload string or a failed Base64 decode leaves responsePayload null.
                // It does not throw.
                val respPayload = payload.optString(ClientBuilder.decrypt(""), null)
                if (respPayload == null) {
                    Log.error(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                    null
                } else {
                    Log.debugFormatted(
                        ClientBuilder.decrypt(""),
                        ClientBuilder.decrypt(""), respPayload
                    )
                    try {
                        Base64Utils.decode(respPayload)
                    } catch (e: Throwable) {
                        Log.logThrowable(ClientBuilder.decrypt(""), e, ClientBuilder.decrypt(""))
                        null
                    }
                }
            }
        }
        // A retry section uses up one unit of retryCount. While the count is within 5, the request
        // is resent and this response's payload is returned right away, skipping error handling
        // and clock sync. Past 5 the limit is logged and processing goes on to the error section.
        if (response.map.containsKey(ClientBuilder.decrypt(""))) {
            retryCount = retryCount + 1
            if (retryCount <= 5) {
                val retryInfo = response.getJsonObject(ClientBuilder.decrypt(""))
                var retrySeconds = -1
                try {
                    retrySeconds = retryInfo.getInt(ClientBuilder.decrypt(""))
                } catch (e: Exception) {
                    // keeps the default delay
                }
                // Seconds become milliseconds. For example 3 gives 3000 ms, and a missing value
                // stays -1, giving -1000, which takes the immediate-relaunch branch below.
                val retryAfter = retrySeconds * 1000
                if (synchronous) {
                    Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                    // The synchronous path resends at once and ignores the delay. The result of
                    // the nested call is discarded, and anything it throws propagates to the
                    // caller.
                    sendRequest(null, null, true)
                } else {
                    if (retryAfter > 0) {
                        Log.debugFormatted(
                            ClientBuilder.decrypt(""),
                            ClientBuilder.decrypt(""), retryAfter
                        )
                        launch {
                            delay(retryAfter.toLong())
                            initRunnable.run()
                        }
                    } else {
                        Log.warn(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                        launch {
                            initRunnable.run()
                        }
                    }
                }
                Log.warn(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                return responsePayload
            }
            Log.errorFormatted(
                ClientBuilder.decrypt(""),
                ClientBuilder.decrypt(""),
                5, retryCount
            )
        }
        // Handled error codes leave this block and go on to the clock sync below
        run errorHandling@{
            // Error section. Code 13 is accepted. Code 2 retries with backoff. Code 7 switches to
            // an identity named in the reply. Any other code, a missing code, or a handled code
            // whose retry could not be started ends in the MslException below.
            if (response.map.containsKey(ClientBuilder.decrypt(""))) {
                val error = response.getJsonObject(ClientBuilder.decrypt(""))!!
                if (error.map.containsKey(ClientBuilder.decrypt(""))) {
                    val errorCode = error.getInt(ClientBuilder.decrypt(""))
                    when (errorCode) {
                        13 -> {
                            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                            return@errorHandling
                        }
                        // Code 2 shares retryCount with the other retry paths. It retries only
                        // when the count is at most 5 and backoffPolicy.canRetry() agrees;
                        // otherwise it falls through to the throw.
                        2 -> {
                            val logPrefix = ClientBuilder.decrypt(""); Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                            retryCount = retryCount + 1
                            if (retryCount <= 5) {
                                if (backoffPolicy.canRetry()) {
                                    val backoffDelay = backoffPolicy.nextDelayMillis()
                                    Log.errorFormatted(
                                        ClientBuilder.decrypt(""),
                                        ClientBuilder.decrypt(""), retryCount,
                                        5, backoffDelay, logPrefix
                                    )
                                    if (synchronous) {
                                        try {
                                            // This retry is sent with synchronous set to false, so
                                            // any further retries it triggers are scheduled in the
                                            // background. If it throws, the failure is logged and
                                            // the response error is thrown.
                                            sendRequest(null, null, false)
                                            return@errorHandling
                                        } catch (e: Throwable) {
                                            Log.logThrowable(ClientBuilder.decrypt(""), e, ClientBuilder.decrypt("") + retryCount + ClientBuilder.decrypt(""))
                                        }
                                    } else {
                                        // The coroutine waits backoffDelay ms and then runs
                                        // initRunnable. This call returns immediately without
                                        // throwing.
                                        launch {
                                            delay(backoffDelay)
                                            initRunnable.run()
                                        }
                                        return@errorHandling
                                    }
                                } else {
                                    Log.error(ClientBuilder.decrypt(""), ClientBuilder.decrypt("") + retryCount + ClientBuilder.decrypt(""))
                                }
                            } else {
                                Log.error(ClientBuilder.decrypt(""), ClientBuilder.decrypt("") + retryCount + ClientBuilder.decrypt(""))
                            }
                        }
                        7 -> {
                            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                            // The replacement identity must be present and must pass
                            // IdentityValidator. Otherwise the code only logs and reaches the
                            // throw.
                            if (error.map.containsKey(ClientBuilder.decrypt(""))) {
                                val newIdentity = error.getString(ClientBuilder.decrypt(""))
                                if (IdentityValidator.isValid(newIdentity)) {
                                    if (synchronous) {
                                        try {
                                            // Resends with the new identity. A synchronous failure
                                            // is logged and then ends in the response-error throw.
                                            sendRequest(newIdentity, null, true)
                                            return@errorHandling
                                        } catch (e: Throwable) {
                                            Log.logThrowable(ClientBuilder.decrypt(""), e, ClientBuilder.decrypt("") + newIdentity + ClientBuilder.decrypt(""))
                                        }
                                    } else {
                                        // The asynchronous resend logs its own failure inside the
                                        // coroutine, so the caller only sees a normal return.
                                        launch {
                                            try {
                                                sendRequest(newIdentity, null, false)
                                            } catch (e: Throwable) {
                                                Log.logThrowable(ClientBuilder.decrypt(""), e, ClientBuilder.decrypt(""))
                                            }
                                        }
                                        return@errorHandling
                                    }
                                } else {
                                    Log.error(ClientBuilder.decrypt(""), ClientBuilder.decrypt("") + newIdentity + ClientBuilder.decrypt(""))
                                }
                            } else {
                                Log.error(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                            }
                        }
                    }
                } else {
                    Log.warn(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
                }
                Log.verboseFormatted(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""), error)
                throw MslException(BaseError.RESPONSE_ERROR, String.format(ClientBuilder.decrypt(""), error))
            }
        }
        // Clock sync. The value is treated as seconds, and half the round trip is added as an
        // estimate of one-way delay. For example, a value of 1000 and an elapsed time of 400 ms
        // give serverTime = 200 + 1,000,000 = 1,000,200. The server value and the local wall clock
        // are both written to ContextPrefs.
        if (response.map.containsKey(ClientBuilder.decrypt(""))) {
            val renewalSeconds = response.getLong(ClientBuilder.decrypt(""))
            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt("") + renewalSeconds + ClientBuilder.decrypt("") + elapsed)
            RefreshTimer.serverTime = elapsed / 2 + renewalSeconds * 1000
            RefreshTimer.localTime = System.currentTimeMillis()
            ContextPrefs.putLong(context, ClientBuilder.decrypt(""), RefreshTimer.serverTime)
            ContextPrefs.putLong(context, ClientBuilder.decrypt(""), RefreshTimer.localTime)
            if (Log.enabled) {
                Log.debugFormatted(
                    ClientBuilder.decrypt(""),
                    ClientBuilder.decrypt(""), RefreshTimer.localTime, RefreshTimer.serverTime
                )
            }
        }
        // Null whenever the payload was absent, marked as an error, or could not be decoded.
        return responsePayload
    }

    @Throws(MslException::class)
    fun rekeyEntry(newIdentity: String) {
        val oldId = ClientBuilder.decrypt("")
        val store = mslClient.store
        synchronized(store) {
            if (newIdentity == null) {
                throw MslException(BaseError.NULL_IDENTITY, ClientBuilder.decrypt(""))
            }
            // If no entry exists under the old key, this throws IDENTITY_NOT_FOUND before anything
            // is put, so the store is left unchanged.
            val entry = store.entriesByIdentity.remove(oldId) ?: throw MslException(
                BaseError.IDENTITY_NOT_FOUND,
                ClientBuilder.decrypt("") + oldId
            )
            store.entriesByIdentity.put(newIdentity, entry)
            store.save()
        }
    }

    @Throws(MslException::class)
    fun ensureSession() {
        if (mslClient.store.tokens.isEmpty()) {
            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
            sendRequest(null, null, true)
        } else {
            Log.debug(ClientBuilder.decrypt(""), ClientBuilder.decrypt(""))
            launch {
                initRunnable.run()
            }
        }
    }

    /**
     * Clears every store entry while holding mslClient's monitor. A later ensureSession then finds
     * no tokens and runs a synchronous exchange.
     */
    fun clearSession() {
        val msl = mslClient
        synchronized(msl) {
            msl.store.clear()
        }
    }

}
