package com.netflix.mediaclient.service.msl.volley

import app.msl.MslClientBase
import app.msl.MslEnvelope
import app.state.SharedState
import app.status.ErrorStatus
import com.netflix.android.volley.NetworkResponse
import com.netflix.android.volley.Request
import com.netflix.android.volley.Response
import com.netflix.android.volley.ServerError
import com.netflix.android.volley.VolleyError
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.msl.MSLUserCredentialRegistry
import com.netflix.mediaclient.servicemgr.NetflixDataRequest
import com.netflix.mediaclient.util.NetworkErrorMapper
import com.netflix.msl.MslErrorException
import config.MslConfig
import http.HttpResult
import java.nio.charset.StandardCharsets

/**
 * A request sent as a message-security (MSL) message through Volley. The agent that queues it gives it
 * its [config] and MSL client ([requestClient]) and has it set its URL ([prepareUrl]); the queue's
 * network then sends it with [performRequest]; the result reaches [onSuccess], a failure reaches
 * [onFailure] as the status [NetworkErrorMapper] gives it. Sent for the user of [credentialRegistry].
 */
abstract class MSLVolleyRequest<T> : Request<T>(Method.POST, null, null), NetflixDataRequest {
    @JvmField
    var credentialRegistry: MSLUserCredentialRegistry? = null

    lateinit var requestClient: MslClientBase

    lateinit var config: MslConfig

    var requestUrl: String? = null

    var requestId: String? = null

    var elapsedTime: Long = 0

    /** 0: the message goes with the current token. */
    open val authMode: Int = 0

    val httpMethod: Int
        get() = method

    /** What the request is, for the logs. */
    val requestInfo: String
        get() = javaClass.simpleName

    /** Sets the URL for the environment in [config]. */
    abstract fun prepareUrl()

    abstract fun getPayload(): String

    abstract fun getContentType(): String?

    abstract fun getDataSource(): Any?

    abstract fun onSuccess(response: T)

    abstract fun onFailure(error: ErrorStatus)

    /** Sends the request through [requestClient] with [extraHeaders]; the verified answer comes back. */
    abstract fun performRequest(extraHeaders: HashMap<String?, String?>): HttpResult

    fun setUrl(url: String?) {
        requestUrl = url
    }

    override fun getUrl(): String? = requestUrl

    open fun getMslHeaders(): MutableMap<String, String> = HashMap()

    override fun getHeaders(): MutableMap<String, String> = getMslHeaders()

    /** The user credentials sent as headers. */
    open fun createKeyMap(): Map<String?, String?> = HashMap()

    /** The tag the queue knows the request by. */
    open fun queueTag(): Any? = null

    override fun getTag(): Any? = queueTag() ?: super.getTag()

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        @Suppress("UNCHECKED_CAST")
        return Response(String(response.data ?: ByteArray(0), StandardCharsets.UTF_8) as T, null)
    }

    /** An answer with an error status is a server error. */
    open fun validateResponse(envelope: MslEnvelope) {
        if (envelope.statusCode !in 200..299) {
            throw ServerError(NetworkResponse(envelope.statusCode, envelope.data, HashMap(), false))
        }
    }

    /** Logs an error the MSL server answered with. */
    fun reportError(e: MslErrorException) {
        Log.error(javaClass.simpleName, "MSL error " + e.a, e)
    }

    override fun deliverResponse(response: T) {
        onSuccess(response)
    }

    override fun deliverError(error: VolleyError) {
        onFailure(NetworkErrorMapper.mapError(error))
    }

    companion object {
        /** The token the platform's messages currently go with. */
        @JvmStatic
        fun getCurrentToken(): Any? = SharedState.current

        /** The innermost cause of [t]. */
        @JvmStatic
        fun unwrapCause(t: Throwable?): Throwable {
            var cause = checkNotNull(t)
            while (cause.cause != null && cause.cause !== cause) cause = cause.cause!!
            return cause
        }
    }
}
