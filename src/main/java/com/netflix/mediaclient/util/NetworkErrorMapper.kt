/*
 * Maps a Volley error to an ErrorStatus that carries a StatusCode and the error's cause. Parsing
 * failures are classified by searching their lower-cased message for marker strings; other known
 * Volley subclasses map directly; anything else is classified by a network exception found in its
 * cause chain. The marker and log strings live in companion lateinit fields. The companion init
 * fills these through loadStrings before mapError can read them.
 */
package com.netflix.mediaclient.util

import com.netflix.android.volley.NoConnectionError
import com.netflix.android.volley.ServerError
import com.netflix.android.volley.VolleyError
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.webclient.volley.ParseException
import com.netflix.mediaclient.service.webclient.volley.ParsingException
import com.netflix.mediaclient.service.webclient.volley.StatusCodeError
import app.status.ErrorStatus
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

abstract class NetworkErrorMapper {
    companion object {
        private lateinit var logTag: String
        private lateinit var resultLogTag: String
        private lateinit var nullMessageText: String
        @JvmStatic
        fun mapError(error: VolleyError): ErrorStatus {
            // This is the fallback code, returned when no branch below finds a more specific one.
            var statusCode = StatusCode.NETWORK_ERROR
            // ParsingException is tested before ParseException, so it always gets the
            // message-based classification below.
            if (error is ParsingException) {
                val cause = error.message
                statusCode = StatusCode.PARSE_ERROR
                // An empty or null message leaves the code at PARSE_ERROR and skips the logging
                // and marker search.
                if (!StringUtils.isEmpty(cause)) {
                    if (Log.enabled) {
                        val sb = StringBuilder(parsingLogPrefix)
                        sb.append(cause)
                        Log.debug(logTag, sb.toString())
                    }

                    val currentLocale = Locale.US
                    // The message is lower-cased with Locale.US. Most markers are lower-cased with
                    // the default locale, but markers D and B are compared as stored. The chain is
                    // first-match: a message containing both the timeout and auth markers becomes
                    // REQUEST_TIMEOUT.
                    val lowerCause = cause!!.lowercase(currentLocale)

                    if (lowerCause.contains(connectionMarker.lowercase(Locale.getDefault()))) {
                        statusCode = StatusCode.SERVER_ERROR
                    } else
                    if (lowerCause.contains(unavailableMarker.lowercase(Locale.getDefault()))) {
                        statusCode = StatusCode.SERVICE_UNAVAILABLE
                    } else
                    if (lowerCause.contains(timeoutMarker.lowercase(Locale.getDefault()))) {
                        statusCode = StatusCode.REQUEST_TIMEOUT
                    } else
                    if ((lowerCause.contains(parseErrorMarkerA.lowercase(currentLocale))) || (lowerCause.contains(parseErrorMarkerD)) || (lowerCause.contains(parseErrorMarkerB))) {
                        statusCode = StatusCode.MALFORMED_RESPONSE
                    } else
                    if (lowerCause.contains(authMarker.lowercase(Locale.getDefault()))) {
                        statusCode = StatusCode.AUTH_FAILURE
                    } else
                    if (lowerCause.contains(rateLimitMarker.lowercase(Locale.getDefault()))) {
                        statusCode = StatusCode.RATE_LIMITED
                    } else
                    if (lowerCause.contains(sslMarkerA.lowercase(Locale.getDefault())) || lowerCause.contains(
                            sslMarkerB.lowercase(Locale.getDefault())
                        ) || lowerCause.contains(parseErrorMarkerC.lowercase(Locale.getDefault()))) {
                        statusCode = StatusCode.SSL_ERROR
                    } else
                    if (lowerCause.contains(statusMarkerA.lowercase(Locale.getDefault()))) {
                        statusCode = StatusCode.UNEXPECTED_STATUS
                    }

                    val parsedMessage = StringBuilder(parsedStatusLogPrefix)
                    parsedMessage.append(statusCode)
                    Log.debug(logTag, parsedMessage.toString())
                }
            } else
            if (error is ParseException) {
                statusCode = StatusCode.PARSE_ERROR
            } else
            if (error is ServerError) {
                statusCode = StatusCode.SERVER_ERROR
            } else
            if (error is NoConnectionError) {
                statusCode = StatusCode.NO_CONNECTION
            } else
            if (error is StatusCodeError) {
                // A StatusCodeError already carries its code, and that code is used unchanged.
                statusCode = error.statusCode
            } else {
                // First the direct cause is checked for a known network exception, then one level
                // deeper. For example, a VolleyError whose cause is an IOException wrapping a
                // SocketTimeoutException becomes SOCKET_TIMEOUT. Deeper nesting is not searched.
                var status = if (error.cause is UnknownHostException) {
                    StatusCode.UNKNOWN_HOST
                } else
                if (error.cause is ConnectException) {
                    StatusCode.CONNECT_FAILED
                } else
                if (error.cause is SocketTimeoutException) {
                    StatusCode.SOCKET_TIMEOUT
                } else {
                    null
                }
                if (status == null) {
                    if (error.cause?.cause is UnknownHostException) {
                        status = StatusCode.UNKNOWN_HOST
                    } else
                    if (error.cause?.cause is ConnectException) {
                        status = StatusCode.CONNECT_FAILED
                    } else
                    if (error.cause?.cause is SocketTimeoutException) {
                        status = StatusCode.SOCKET_TIMEOUT
                    }
                }
                // If no network exception is found at either level, the code stays NETWORK_ERROR.
                if (status != null) {
                    statusCode = status
                }
            }

            val result = StringBuilder(resultLogPrefix)
            result.append(statusCode)
            Log.debug(resultLogTag, result.toString())
            val finalStatus = ErrorStatus(statusCode)
            // The status carries the Volley error's cause, not the Volley error itself, so it is
            // null when the error has no cause.
            finalStatus.cause = error.cause
            return finalStatus
        }

        @JvmStatic
        fun loadStrings(reset: Boolean) {

            if (reset) {
                loadStrings(false)
            }

            nullMessageText = StringDecoder.decode("")
            parseErrorMarkerD = StringDecoder.decode("")
            parsingLogPrefix = StringDecoder.decode("")
            logTag = StringDecoder.decode("")
            resultLogPrefix = StringDecoder.decode("")
            resultLogTag = StringDecoder.decode("")
            statusMarkerA = StringDecoder.decode("")
            sslMarkerA = StringDecoder.decode("")
            sslMarkerB = StringDecoder.decode("")
            parseErrorMarkerB = StringDecoder.decode("")
            authMarker = StringDecoder.decode("")
            parsedStatusLogPrefix = StringDecoder.decode("")
            parseErrorMarkerA = StringDecoder.decode("")
            timeoutMarker = StringDecoder.decode("")
            parseErrorMarkerC = StringDecoder.decode("")
            unavailableMarker = StringDecoder.decode("")
            rateLimitMarker = StringDecoder.decode("")
            connectionMarker = StringDecoder.decode("")
        }

        private lateinit var parsingLogPrefix: String
        private lateinit var parseErrorMarkerD: String
        private lateinit var statusMarkerA: String
        private lateinit var sslMarkerA: String
        private lateinit var sslMarkerB: String
        private lateinit var parseErrorMarkerA: String
        private lateinit var timeoutMarker: String
        private lateinit var parseErrorMarkerC: String
        private lateinit var unavailableMarker: String
        private lateinit var rateLimitMarker: String
        private lateinit var connectionMarker: String
        private lateinit var authMarker: String
        private lateinit var parsedStatusLogPrefix: String
        private lateinit var parseErrorMarkerB: String
        private lateinit var resultLogPrefix: String


        init {
            loadStrings(false)
        }
    }
}
