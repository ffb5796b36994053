/*
 * Defines a base for client-logging requests sent over MSL through Volley. prepareUrl runs the
 * subclass's prepareRequest hook and then sets the URL from the MSL client settings environment.
 * performRequest gathers headers, payload, token and any registered user credentials, logs them
 * when debug logging is on, and hands the real send to the subclass's buildRequest.
 * parseNetworkResponse reads the status, timestamp and request-id headers, then passes the body to
 * parseResponseBytes, which times the subclass's parseBody and turns its failures into
 * VolleyError. Log texts and header keys come from companion fields that are filled in when the
 * companion initializes.
 */
package com.netflix.mediaclient.service.logging.client.volley

import android.os.SystemClock
import com.netflix.android.org.json.JSONException
import com.netflix.android.volley.NetworkResponse
import com.android.volley.Request
import com.netflix.android.volley.Response
import com.netflix.android.volley.VolleyError
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.msl.MSLUserCredentialRegistry
import com.netflix.mediaclient.service.msl.volley.MSLVolleyRequest
import com.netflix.mediaclient.service.webclient.volley.ParseException
import com.netflix.mediaclient.service.webclient.volley.ParsingException
import com.netflix.mediaclient.service.webclient.volley.StatusCodeError
import com.netflix.mediaclient.util.StringUtils
import com.netflix.msl.MslErrorException
import com.netflix.msl.MslException
import config.MslClientSettings
import envelope.AbstractEnvelopeBuilder
import http.HttpResult
import tags.RequestTag
import java.io.IOException
import java.net.MalformedURLException
import java.nio.charset.StandardCharsets

/**
 * Subclasses supply prepareRequest, buildRequest and parseBody. The three entry points prepareUrl,
 * performRequest and parseNetworkResponse are final, so the order in which those hooks run stays
 * fixed for every subclass.
 */
abstract class ClientLoggingMslRequest<T>() : MSLVolleyRequest<T>() {

    companion object {
        /**
         * All of these are lateinit, so reading one before initStrings has run throws
         * UninitializedPropertyAccessException.
         */
        protected lateinit var endpointLabel: String
        protected lateinit var emptyParamsMessage: String
        protected lateinit var classNamePrefix: String
        protected lateinit var headerPrefix: String
        protected lateinit var fieldSeparator: String
        protected lateinit var emptyHeadersMessage: String
        protected lateinit var elapsedTimeLabel: String
        protected lateinit var keyValueSeparator: String
        protected lateinit var credentialIdLabel: String
        protected lateinit var requestKey: String
        protected lateinit var headersLogTag: String
        protected lateinit var bodyLogPrefix: String
        protected lateinit var requestLabelPrefix: String
        protected lateinit var paramPrefix: String
        protected lateinit var requestIdHeaderKey: String
        protected lateinit var statusParseFailure: String
        protected lateinit var exceptionParamName: String
        protected lateinit var timestampHeaderKey: String
        protected lateinit var headersLoadFailedMessage: String
        protected lateinit var errorMessagePrefix: String
        protected lateinit var logTag: String
        protected lateinit var responseLogPrefix: String
        protected lateinit var connectorLabel: String
        protected lateinit var statusHeaderKey: String
        protected lateinit var parseErrorMessage: String
        protected lateinit var credentialDataLabel: String
        protected lateinit var payloadLabel: String
        protected lateinit var jsonExceptionMessage: String
        protected lateinit var timingClassLabel: String
        protected lateinit var mslErrorMessage: String
        protected lateinit var sendingRequestMessage: String
        protected lateinit var tokenLabel: String
        protected lateinit var timestampParseFailure: String
        protected lateinit var nullResponseMessage: String
        protected lateinit var mslExceptionMessage: String
        protected lateinit var nullResult: String

        init {
            // Runs as the companion initializes, so every lateinit field is assigned before any
            // instance method reads it.
            ClientLoggingMslRequest.initStrings(false)
        }

        // Decodes the obfuscated string constants used by this class.
        fun initStrings(reload: Boolean) {
            // With reload true, the method first runs itself with false and then assigns every
            // field again, so the end state matches a call with false.
            if (reload) {
                initStrings(false)
            }
            endpointLabel = LoggingEventsCLv2HttpsRequest.decode("")
            emptyParamsMessage = LoggingEventsCLv2HttpsRequest.decode("")
            classNamePrefix = LoggingEventsCLv2HttpsRequest.decode("")
            headerPrefix = LoggingEventsCLv2HttpsRequest.decode("")
            fieldSeparator = LoggingEventsCLv2HttpsRequest.decode("")
            emptyHeadersMessage = LoggingEventsCLv2HttpsRequest.decode("")
            elapsedTimeLabel = LoggingEventsCLv2HttpsRequest.decode("")
            keyValueSeparator = LoggingEventsCLv2HttpsRequest.decode("")
            credentialIdLabel = LoggingEventsCLv2HttpsRequest.decode("")
            requestKey = LoggingEventsCLv2HttpsRequest.decode("")
            headersLogTag = LoggingEventsCLv2HttpsRequest.decode("")
            bodyLogPrefix = LoggingEventsCLv2HttpsRequest.decode("")
            requestLabelPrefix = LoggingEventsCLv2HttpsRequest.decode("")
            paramPrefix = LoggingEventsCLv2HttpsRequest.decode("")
            requestIdHeaderKey = LoggingEventsCLv2HttpsRequest.decode("")
            statusParseFailure = LoggingEventsCLv2HttpsRequest.decode("")
            exceptionParamName = LoggingEventsCLv2HttpsRequest.decode("")
            timestampHeaderKey = LoggingEventsCLv2HttpsRequest.decode("")
            headersLoadFailedMessage = LoggingEventsCLv2HttpsRequest.decode("")
            errorMessagePrefix = LoggingEventsCLv2HttpsRequest.decode("")
            logTag = LoggingEventsCLv2HttpsRequest.decode("")
            responseLogPrefix = LoggingEventsCLv2HttpsRequest.decode("")
            connectorLabel = LoggingEventsCLv2HttpsRequest.decode("")
            statusHeaderKey = LoggingEventsCLv2HttpsRequest.decode("")
            parseErrorMessage = LoggingEventsCLv2HttpsRequest.decode("")
            credentialDataLabel = LoggingEventsCLv2HttpsRequest.decode("")
            payloadLabel = LoggingEventsCLv2HttpsRequest.decode("")
            jsonExceptionMessage = LoggingEventsCLv2HttpsRequest.decode("")
            timingClassLabel = LoggingEventsCLv2HttpsRequest.decode("")
            mslErrorMessage = LoggingEventsCLv2HttpsRequest.decode("")
            sendingRequestMessage = LoggingEventsCLv2HttpsRequest.decode("")
            tokenLabel = LoggingEventsCLv2HttpsRequest.decode("")
            timestampParseFailure = LoggingEventsCLv2HttpsRequest.decode("")
            nullResponseMessage = LoggingEventsCLv2HttpsRequest.decode("")
            mslExceptionMessage = LoggingEventsCLv2HttpsRequest.decode("")
            nullResult = LoggingEventsCLv2HttpsRequest.decode("")
        }
    }

    /**
     * Hook called by prepareUrl just before the URL is resolved and set.
     */
    abstract fun prepareRequest()

    final override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        if (response != null && response.headers != null) {
            val status = response.headers!![statusHeaderKey]
            val timestamp = response.headers!![timestampHeaderKey]
            // The request id is stored on the request even when logging is off. It becomes null
            // when the header is absent.
            requestId = response.headers!![requestIdHeaderKey]
            if (Log.enabled) {
                val concat = StringBuilder(responseLogPrefix).append(status).append(fieldSeparator).append(timestamp).append(connectorLabel).append(
                    requestId
                ).toString()
                Log.debug(logTag, concat)
            }
            // Header values are only validated; parse failures are logged.
            if (!StringUtils.isEmpty(timestamp)) {
                try {
                    // The parsed value is discarded. For example, a header of "abc" makes
                    // parseLong throw, the error is logged below, and parsing of the body still
                    // goes ahead.
                    java.lang.Long.parseLong(timestamp)
                } catch (th: Throwable) {
                    Log.error(logTag, timestampParseFailure, th)
                }
            }
            if (!StringUtils.isEmpty(status)) {
                try {
                    java.lang.Long.parseLong(status)
                } catch (th: Throwable) {
                    Log.error(logTag, statusParseFailure, th)
                }
            }
        } else {
            // Missing headers only produce a warning. The body is still parsed below.
            Log.warn(logTag, nullResponseMessage)
        }
        val obj: Any?
        try {
            // If response itself is null, the non-null assertion throws here, and the catch below
            // turns that into an error Response.
            obj = parseResponseBytes(response!!.data)
            if (Log.enabled) {
                Log.debug(logTag, bodyLogPrefix + String(response.data))
            }
        } catch (e2: Exception) {
            // VolleyError subclasses, such as the ParsingException or StatusCodeError rethrown by
            // parseResponseBytes, are passed on unchanged so callers see the original type. Any
            // other exception is wrapped.
            if (e2 is VolleyError) {
                return Response<T>(e2)
            }
            return Response<T>(VolleyError(e2))
        }
        // A null parse result becomes a ParseException error rather than a success carrying null.
        if (obj == null) {
            return Response<T>(ParseException(parseErrorMessage))
        }
        // An unchecked cast to T with no cache entry. A wrong runtime type only fails where the
        // caller uses the value.
        return Response<T>(obj as T, null)
    }

    final override fun performRequest(params: HashMap<String?, String?>): HttpResult {
        var userId: String? = null
        try {
            // A failure here is logged, and null is used for the header logging only. It does not
            // abort the request.
            val headers: Map<String, String>? = try {
                getHeaders()
            } catch (th: Throwable) {
                Log.error(headersLogTag, headersLoadFailedMessage, th)
                null
            }
            val payload = getPayload()
            // A token is fetched only when authMode is 0. Any other mode logs a null token.
            val token = if (authMode != 0) null else MSLVolleyRequest.getCurrentToken()
            if (Log.enabled) {
                Log.debug(logTag, classNamePrefix + javaClass.simpleName)
                Log.debug(logTag, StringBuilder(endpointLabel).append(requestUrl).toString())
                Log.debug(logTag, StringBuilder(payloadLabel).append(payload).toString())
                Log.debug(logTag, StringBuilder(tokenLabel).append(token).toString())
                Log.debug(logTag, StringBuilder(requestLabelPrefix).append(requestInfo).toString())
                // Headers and params are listed one per line, or replaced by a single message when
                // there are none.
                if (headers != null && headers.size >= 1) {
                    for (key in headers.keys) {
                        Log.debug(logTag, headerPrefix + key + keyValueSeparator + headers[key])
                    }
                } else {
                    Log.debug(logTag, emptyHeadersMessage)
                }
                if (params!!.size < 1) {
                    Log.debug(logTag, emptyParamsMessage)
                } else {
                    for (key in params.keys) {
                        Log.debug(logTag, paramPrefix + key + keyValueSeparator + params[key])
                    }
                }
            }
            // Without a credential registry, both userId and credentials stay null and are passed
            // to buildRequest as null.
            val registry: MSLUserCredentialRegistry? = credentialRegistry
            val credentials: AbstractEnvelopeBuilder?
            if (registry != null) {
                userId = registry.getUserId()
                credentials = registry.getUserCredential()
                if (Log.enabled) {
                    Log.debug(logTag, credentialIdLabel + userId)
                    // Only whether a credential exists is logged, never its contents.
                    Log.debug(logTag, credentialDataLabel + (credentials != null))
                }
            } else {
                credentials = null
            }
            Log.debug(logTag, sendingRequestMessage)
            // The payload is encoded as UTF-8. getHeaders is called again here, outside the
            // earlier guard, so an exception it throws now propagates out of performRequest.
            return buildRequest(payload.toByteArray(StandardCharsets.UTF_8), getHeaders(), userId, credentials)
        } catch (e: JSONException) {
            Log.error(logTag, jsonExceptionMessage, e)
            throw IOException(e)
        } catch (e: MslErrorException) {
            Log.error(logTag, mslErrorMessage, e)
            // Only this MSL error case is passed to reportError before it is wrapped.
            reportError(e)
            throw IOException(e)
        } catch (e: MslException) {
            Log.error(logTag, mslExceptionMessage, e)
            throw IOException(e)
        }
    }

    /**
     * Receives the UTF-8 payload bytes, the headers, and the userId and credentials, either of
     * which may be null. It returns the HttpResult that performRequest returns.
     */
    @Throws(MalformedURLException::class)
    abstract fun buildRequest(body: ByteArray?, headers: Map<String, String>?, userId: String?, credentials: AbstractEnvelopeBuilder?): HttpResult

    /**
     * Signals failure only by throwing. ParsingException and StatusCodeError reach the Volley
     * response as they are, and any other exception is wrapped in VolleyError.
     */
    abstract fun parseBody(bytes: ByteArray?)

    @Throws(VolleyError::class)
    final fun parseResponseBytes(bytes: ByteArray?): Any {
        // elapsedTime first holds the start time and is later overwritten with the duration.
        elapsedTime = SystemClock.elapsedRealtime()
        try {
            parseBody(bytes)
        } catch (e2: Exception) {
            // A StatusCodeError is not logged as an error here. Every other exception is logged
            // with its message.
            val isStatusCodeError = e2 is StatusCodeError
            if (!isStatusCodeError) {
                Log.logFormattedError(logTag, e2, StringBuilder(errorMessagePrefix).append(e2.message).toString())
            }
            if (e2 !is ParsingException && !isStatusCodeError) {
                throw VolleyError(e2)
            }
            // Only ParsingException and StatusCodeError get here, and both are treated as
            // VolleyError.
            throw e2 as VolleyError
        }
        // For example, a start of 1000 ms and an end of 1045 ms leaves elapsedTime at 45.
        elapsedTime = SystemClock.elapsedRealtime() - elapsedTime
        if (Log.enabled) {
            val concat =
                StringBuilder(elapsedTimeLabel).append(elapsedTime).append(timingClassLabel)
                    .append(javaClass).toString()
            Log.verbose(logTag, concat)
        }
        // parseBody returns nothing, so the value handed back is always the nullResult field.
        return nullResult
    }

    /**
     * Logging requests are queued at low priority, so Volley can serve higher-priority requests
     * first.
     */
    override fun getPriority(): Request.Priority = Request.Priority.LOW

    override fun queueTag(): Any = RequestTag.DEFAULT

    final override fun prepareUrl() {
        // This assumes config is an MslClientSettings; any other type throws ClassCastException
        // here.
        val environment = (config as MslClientSettings).environment
        // The hook runs before setUrl, so work it does is in place before the URL is set.
        prepareRequest()
        // The URL is the environment's resolution of the companion's requestKey.
        setUrl(environment.resolve(requestKey))
    }
}
