/*
 * Sends a GraphQL-style request through an MSL client and turns the MSL reply into a Volley
 * Response. On the way out, performRequest calls executeMsl. executeMsl merges the key map into
 * the extra headers and builds the JSON payload from getPayload. It reads user credentials from
 * the credential registry and asks the MslClient for a URL and a message, then sends and executes
 * the exchange. On the way back, parseNetworkResponse logs the response headers, wraps the bytes
 * in an MslEnvelope and hands them to parseData, which validates the response and calls the
 * subclass's decodeBody. Every log message and header or JSON key comes from the companion's
 * shared text fields.
 */
package com.netflix.mediaclient.service.msl.volley

import android.os.SystemClock
import com.netflix.android.volley.NetworkResponse
import com.netflix.android.volley.Response
import com.netflix.android.volley.VolleyError
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.msl.MSLUserCredentialRegistry
import com.netflix.mediaclient.service.webclient.volley.ParseException
import com.netflix.mediaclient.service.webclient.volley.ParsingException
import com.netflix.mediaclient.service.webclient.volley.StatusCodeError
import com.netflix.mediaclient.util.StringUtils
import com.netflix.msl.MslErrorException
import com.netflix.msl.MslException
import config.MslClientSettings
import envelope.AbstractEnvelopeBuilder
import app.crypto.Header
import http.HttpRequest
import http.HttpResult
import http.MslRequestExecutor
import http.RequestExecutor
import app.message.Message
import app.msl.MslClient
import app.msl.MslEnvelope
import app.msl.MslExchange
import org.json.JSONException
import org.json.JSONObject
import com.android.volley.Request.Priority
import app.msl.ClientBuilder as StringDecryptor
import tracking.MslCallTracker
import java.io.IOException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Collections

/**
 * Abstract base for GraphQL requests sent over MSL. Subclasses supply getQueryName, addExtraParams
 * and decodeBody, and may override useCompression and getPayload. The result handed to Volley is
 * the String from decodeBody cast to T, so T must accept a String.
 */
abstract class GraphQLMSLVolleyRequest<T>
	: MSLVolleyRequest<T>() {

	/**
	 * Shared text used as log messages and as header and JSON keys. Each field starts empty and is
	 * assigned only in initStrings, so any read before that sees the empty value.
	 */
	companion object {
		private var invalidTimestampMessage: String = "";
		private var invalidDateMessage: String = "";
		private var responseDumpPrefix: String = "";
		private var dumpSeparatorEnd: String = "";
		private var dumpSeparator: String = "";
		private var responseUrlPlaceholder: String = "";
		private var mslExceptionMessage: String = "";
		private var parseStartMessage: String = "";
		private var parsedResultMessage: String = "";
		private var errorLogTag: String = "";
		private var elapsedClassSeparator: String = "";
		private var jsonErrorMessage: String = "";
		private var logTag: String = "";
		private var bodyMessage: String = "";
		private var missingHeadersMessage: String = "";
		private var parseFailedMessage: String = "";
		private var nullResponseMessage: String = "";
		private var requestClassMessage: String = "";
		private var postMethodName: String = "";
		private var getMethodName: String = "";
		private var credentialsDumpPrefix: String = "";
		private var userTokenDumpPrefix: String = "";
		private var headerValueKey: String = "";
		private var credentialsErrorMessage: String = "";
		private var exceptionDumpPrefix: String = "";
		private var exceptionParamName: String = "";
		private var operationNameKey: String = "";
		private var headerNameKey: String = "";
		private var contentTypeValue: String = "";
		private var headerValue: String = "";
		private var elapsedPrefix: String = "";
		private var responseTimestampKey: String = "";
		private var dateHeaderKey: String = "";
		private var requestIdKey: String = "";
		private var requestFormatPrefix: String = "";
		private var requestDumpPrefix: String = "";
		/**
		 * Runs once when the companion is first initialised, so the fields are filled before any
		 * instance method reads them.
		 */
		init {
			initStrings();
		}
		@JvmStatic
		fun initStrings(reload: Boolean = false) {
			if (reload) {
				initStrings();
			}
			logTag = StringDecryptor.decrypt("");
			errorLogTag = StringDecryptor.decrypt("");
			jsonErrorMessage = StringDecryptor.decrypt("");
			postMethodName = StringDecryptor.decrypt("");
			getMethodName = StringDecryptor.decrypt("");
			responseUrlPlaceholder = StringDecryptor.decrypt("");
			credentialsErrorMessage = StringDecryptor.decrypt("");
			nullResponseMessage = StringDecryptor.decrypt("");
			parseFailedMessage = StringDecryptor.decrypt("");
			headerValue = StringDecryptor.decrypt("");
			elapsedClassSeparator = StringDecryptor.decrypt("");
			parsedResultMessage = StringDecryptor.decrypt("");
			parseStartMessage = StringDecryptor.decrypt("");
			userTokenDumpPrefix = StringDecryptor.decrypt("");
			credentialsDumpPrefix = StringDecryptor.decrypt("");
			headerNameKey = StringDecryptor.decrypt("");
			headerValueKey = StringDecryptor.decrypt("");
			contentTypeValue = StringDecryptor.decrypt("");
			exceptionDumpPrefix = StringDecryptor.decrypt("");
			requestClassMessage = StringDecryptor.decrypt("");
			dumpSeparator = StringDecryptor.decrypt("");
			responseDumpPrefix = StringDecryptor.decrypt("");
			requestDumpPrefix = StringDecryptor.decrypt("");
			dateHeaderKey = StringDecryptor.decrypt("");
			elapsedPrefix = StringDecryptor.decrypt("");
			invalidTimestampMessage = StringDecryptor.decrypt("");
			requestFormatPrefix = StringDecryptor.decrypt("");
			operationNameKey = StringDecryptor.decrypt("");
			invalidDateMessage = StringDecryptor.decrypt("");
			dumpSeparatorEnd = StringDecryptor.decrypt("");
			mslExceptionMessage = StringDecryptor.decrypt("");
			bodyMessage = StringDecryptor.decrypt("");
			missingHeadersMessage = StringDecryptor.decrypt("");
			responseTimestampKey = StringDecryptor.decrypt("");
			requestIdKey = StringDecryptor.decrypt("");
			exceptionParamName = StringDecryptor.decrypt("");
		}
	}

    /**
     * Returns the query name that [getBody] puts into the JSON request body.
     */
    abstract fun getQueryName(): String

    /**
     * Called while the request headers are built.
     */
    abstract fun addExtraParams()
    /**
     * The same priority is passed into executeMsl, which hands it to client.buildUrl and to
     * HttpRequest, so overriding it changes both.
     */
    override fun getPriority(): Priority {
        return Priority.HIGH
    }

    /**
     * The flag is passed as the compress argument to client.buildMessage. It is separate from the
     * empty compression-algorithm list given to HttpRequest.
     */
    open fun useCompression(): Boolean {
        return false
    }

    /**
     * Final, so every subclass gets the same header layout: the superclass map, then the
     * content-type entry, then addExtraParams, then the header-value entry. Because the
     * header-value entry is written after addExtraParams returns, that key always ends up with
     * headerValue.
     */
    final override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = super.getHeaders()
        headers[headerNameKey] = contentTypeValue

        addExtraParams()
        headers[headerValueKey] = headerValue
        return headers
    }

    /**
     * Produces a JSON object with one entry, the operation-name key mapped to the query name. If
     * put throws, the error is only logged and the empty object "{}" is returned. The result is
     * therefore never an empty string, so the empty-body check in executeMsl can only trip for a
     * subclass override.
     */
    override fun getPayload(): String {
        val operationName = getQueryName()
        Log.debugFormatted(logTag, bodyMessage, operationName)
        val json = JSONObject()
        try {
            json.put(operationNameKey, operationName)
        } catch (e: JSONException) {
            Log.error(logTag, jsonErrorMessage, e)
        }
        return json.toString()
    }

    /**
     * Takes the endpoint from config, which must be an MslClientSettings or the cast throws
     * ClassCastException. Final so the URL cannot be redirected by subclasses.
     */
    final override fun prepareUrl() {
        val settings: MslClientSettings = config as MslClientSettings
        val url = settings.endpoint.getUrl().toExternalForm()
        setUrl(url)
    }

    /**
     * Order: header logging, then envelope wrapping, then parseData. Each failure becomes an error
     * Response instead of an exception. A ParseException is returned when the envelope fails; a
     * VolleyError, passed through or wrapped, is returned when decoding fails.
     */
    final override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        super.parseNetworkResponse(response)

        val responseHeaders = response.headers
        if (responseHeaders != null) {
            val responseDateTimestamp = responseHeaders[dateHeaderKey]
            val responseTimestamp = response.headers!![responseTimestampKey]
            // Stores the request id on the instance. It stays unchanged when the response has no
            // headers.
            requestId = response.headers!![requestIdKey]
            if (Log.enabled) Log.debug(
                logTag,
                StringBuilder(
                    responseDumpPrefix
                ).append(responseDateTimestamp).append(dumpSeparator)
                    .append(responseTimestamp).append(dumpSeparatorEnd).append(requestId).toString()
            )
            // A timestamp that is not a valid Long is only logged; parsing of the response
            // continues either way.
            if (!StringUtils.isEmpty(responseTimestamp)) {
                try {
                    responseTimestamp!!.toLong()
                } catch (e: Throwable) {
                    Log.error(logTag, invalidTimestampMessage, e)
                }
            }

            if (!StringUtils.isEmpty(responseDateTimestamp)) {
                try {
                    responseDateTimestamp!!.toLong()
                } catch (e: Throwable) {
                    Log.error(logTag, invalidDateMessage, e)
                }
            }
        } else {
            Log.warn(logTag, missingHeadersMessage)
        }
        val bytesData = response.data

        // Wrap the raw response
        val envelope: MslEnvelope
        try {
            Log.debug(logTag, parseStartMessage)
            // The envelope receives the headers, which may be null, the status code and the raw
            // bytes. Any throw here becomes a ParseException response.
            envelope = MslEnvelope(responseUrlPlaceholder, response.headers, response.statusCode, bytesData)
        } catch (t: Throwable) {
            Log.error(logTag, parseFailedMessage, t)
            val volleyError: VolleyError = ParseException(t)
            return Response<T>(volleyError)
        }

        // Parse response
        val data: Any?
        try {
            data = parseData(envelope)
            if (Log.enabled) {
                Log.debugFormatted(logTag, parsedResultMessage, data)
            }
        } catch (e: Exception) {
            // A VolleyError, including a StatusCodeError rethrown by parseData, is returned
            // unchanged so its type reaches the error listener. Other exceptions are wrapped.
            if (e is VolleyError) {
                return Response<T>(e)
            }
            val volleyError = VolleyError(e)
            return Response<T>(volleyError)
        }

        // Return result
        return if (data == null) {
            val volleyError: VolleyError = ParseException(nullResponseMessage)
            Response<T>(volleyError)
        } else Response(data as T, null)
    }

    /**
     * An MslErrorException is first passed to reportError and then wrapped in an IOException. For
     * other MslExceptions, the cause chain is unwrapped: an IOException cause is rethrown as is,
     * and otherwise the original MslException is wrapped. Any other exception, such as the
     * NullPointerException from executeMsl, leaves unchanged.
     */
    final override fun performRequest(extraHeaders: HashMap<String?, String?>): HttpResult {
        try {
            return executeMsl(extraHeaders)
        } catch (e: MslErrorException) {
            reportError(e)
            throw IOException(e)
        } catch (e: MslException) {
            Log.error(logTag, mslExceptionMessage, e)
            var cause: Throwable = e
            if (e.cause != null) {
                cause = MSLVolleyRequest.unwrapCause(e.cause)
            }
            if (cause is IOException) {
                throw cause
            }
            throw IOException(e)
        }
    }

    @Throws(VolleyError::class)
    fun parseData(envelope: MslEnvelope): Any {
        // elapsedTime first holds the start time and becomes a duration only on success; on an
        // exception it keeps the start timestamp.
        elapsedTime = SystemClock.elapsedRealtime()
        val decodedData: String?
        try {
            validateResponse(envelope)
            decodedData = decodeBody(envelope.asString(), envelope.headers)
        } catch (e: Exception) {
            // A StatusCodeError is rethrown without logging. Other exceptions are logged, then a
            // VolleyError is rethrown as is and anything else is wrapped in VolleyError.
            val error = e is StatusCodeError
            if (!error) {
                Log.logFormattedError(
                    errorLogTag,
                    e,
                    StringBuilder(exceptionDumpPrefix).append(e.message).toString()
                )
            }
            if (error) {
                throw e as StatusCodeError
            }
            if (e is VolleyError) {
                throw e
            }
            throw VolleyError(e)
        }
        // Example: start 1000 ms and end 1250 ms give elapsedTime 250.
        elapsedTime = SystemClock.elapsedRealtime() - elapsedTime
        if (Log.enabled) {
            Log.verbose(
                logTag,
                StringBuilder(elapsedPrefix).append(elapsedTime).append(elapsedClassSeparator).append(
                    javaClass
                ).toString()
            )
        }
        // decodeBody returning null means the body could not be decoded, which surfaces as
        // ParsingException.
        if (decodedData == null) {
            throw ParsingException()
        }
        return decodedData
    }

    /**
     * Turns the response body and headers into the result; null means the body could not be parsed.
     */
    abstract fun decodeBody(body: String, headers: MutableMap<*, *>): String?
    fun executeMsl(extraHeaders: HashMap<String?, String?>): HttpResult {
        // Builds and runs one MSL exchange. Steps in order: key map, payload, user credentials,
        // URL, message, HttpRequest, send through the transport, execute. The exchange is released
        // after execution even on failure.
        Log.debugFormatted(logTag, requestClassMessage, javaClass.simpleName)

        // A failure in createKeyMap is logged and yields null. The !! before putAll then throws
        // NullPointerException, so no request is sent. putAll overwrites any caller header with
        // the same key.
        val keyMap = try {
            createKeyMap()
        } catch (t: Throwable) {
            Log.error(errorLogTag, credentialsErrorMessage, t)
            null
        }
        extraHeaders.putAll(keyMap!!)
        val decodedDataForRequest: String = getPayload()

        // Method 0 is GET, anything else is sent as POST
        val method = if (httpMethod == 0) getMethodName else postMethodName

        val requestCustomHeaders = Header(
            requestInfo,
            method,
            extraHeaders,
            null,
            decodedDataForRequest
        )
        if (Log.enabled) {
            Log.debug(
                logTag,
                StringBuilder(requestFormatPrefix).append(requestUrl).toString()
            )
            Log.debug(logTag, StringBuilder(requestDumpPrefix).append(requestCustomHeaders).toString())
        }
        val userId: String?
        val userCred: AbstractEnvelopeBuilder?
        val registry: MSLUserCredentialRegistry? = credentialRegistry
        // Without a registry, the message is built with no user id or credential, and
        // isPriorityMessage is false.
        if (registry != null) {
            userId = registry.getUserId()
            userCred = registry.getUserCredential()
            if (Log.enabled) {
                Log.debug(logTag, StringBuilder(userTokenDumpPrefix).append(userId).toString())
                Log.debug(logTag, StringBuilder(credentialsDumpPrefix).append(userCred != null).toString())
            }
        } else {
            userId = null
            userCred = null
        }
        val urlString = requestUrl
        // An empty body cannot be sent
        if (StringUtils.isEmpty(decodedDataForRequest)) {
            // This NullPointerException is not caught by performRequest, which catches only MSL
            // exceptions.
            throw NullPointerException()
        }
        val bodyBytes = decodedDataForRequest.toByteArray(StandardCharsets.UTF_8)
        // True exactly when the registry supplied a credential.
        val isPriorityMessage: Boolean = userCred != null
        val priority: Any = getPriority()
        val compressionAlgorithms: List<Nothing> = Collections.emptyList()
        val compress = useCompression()
        // requestClient must be an MslClient, or the cast throws ClassCastException before
        // anything is sent.
        val client = requestClient as MslClient
        val executor: RequestExecutor = MslRequestExecutor(client)
        val endpointUrl: URL = client.buildUrl(priority, urlString)
        val message: Message = client.buildMessage(bodyBytes, userId, userCred, isPriorityMessage, compress)
        val exchange = MslExchange()
        val httpRequest = HttpRequest(
            client.callback,
            client.store,
            endpointUrl,
            extraHeaders,
            priority,
            compressionAlgorithms
        )
        // The request is stored on the exchange before the transport sends, and the returned call
        // is stored too; the executor then works from both.
        exchange.request = httpRequest
        exchange.call = client.transport.send(client, message, httpRequest)
        try {
            return executor.execute(exchange)
        } finally {
            // Runs whether execute returns or throws, so every exchange that was sent is handed to
            // MslCallTracker.release.
            MslCallTracker.release(exchange)
        }
    }
}
