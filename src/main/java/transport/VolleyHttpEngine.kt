/*
 * Adapts the GraphQL client's HTTP calls to the platform's request queue. execute suspends the
 * caller, drains the request body, wraps everything in a queued Request and waits for one of that
 * request's delivery callbacks to resume it. Responses and errors that carry a server answer are
 * both converted by toHttpResponse, so Apollo reads the status itself. Cancelling the waiting
 * coroutine cancels the queued request.
 */
package transport

import com.apollographql.apollo3.api.http.HttpMethod
import com.apollographql.apollo3.api.http.HttpRequest
import com.apollographql.apollo3.api.http.HttpResponse
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.apollographql.apollo3.network.http.HttpEngine
import com.netflix.android.volley.NetworkResponse
import com.netflix.android.volley.Request
import com.netflix.android.volley.Response
import com.netflix.android.volley.VolleyError
import kotlinx.coroutines.suspendCancellableCoroutine
import network.RequestClient
import okio.Buffer
import okio.ByteString.Companion.toByteString
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The platform server at [endpoint], reached through [httpClient]: carries the GraphQL client's HTTP
 * requests. A server answer (also an error status) is returned as it came; no answer at all throws
 * ApolloNetworkException.
 */
class VolleyHttpEngine(val endpoint: String, val httpClient: RequestClient) : HttpEngine {

    override suspend fun execute(request: HttpRequest): HttpResponse = suspendCancellableCoroutine { cont ->
        val body = request.body?.let { Buffer().apply { it.writeTo(this) }.readByteArray() }
        // Only GET is kept as GET; every other Apollo method is sent as POST.
        val call = object : Request<NetworkResponse>(
            if (request.method == HttpMethod.Get) Method.GET else Method.POST,
            request.url,
            null,
        ) {
            // associate keeps one value per name, so if a header name repeats, the last value
            // wins.
            override fun getHeaders(): MutableMap<String, String> =
                request.headers.associate { it.name to it.value }.toMutableMap()

            override fun getBody(): ByteArray? = body

            // The content type comes from the Apollo body; with no body it falls back to the
            // queue's default.
            override fun getBodyContentType(): String = request.body?.contentType ?: super.getBodyContentType()

            // The answer is passed on unparsed and with a null cache entry, so deliverResponse
            // gets the raw status, data and headers.
            override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> = Response(response, null)

            override fun deliverResponse(response: NetworkResponse) = cont.resume(toHttpResponse(response))

            // An error that still holds a server answer, such as a 500 status, resumes normally
            // with that answer; only an error with no answer at all fails the call.
            override fun deliverError(error: VolleyError) {
                val answer = error.networkResponse
                if (answer != null) {
                    cont.resume(toHttpResponse(answer))
                } else {
                    cont.resumeWithException(ApolloNetworkException(error.toString(), error))
                }
            }
        }
        // Registered before the request is queued, so a cancellation at any point after this also
        // cancels the queued request.
        cont.invokeOnCancellation { call.cancel() }
        httpClient.add(call)
    }

    override fun dispose() {
    }

    /**
     * Missing data becomes an empty body; a null header map adds no headers.
     */
    private fun toHttpResponse(response: com.android.volley.NetworkResponse): HttpResponse =
        HttpResponse.Builder(response.statusCode)
            .body(Buffer().write((response.data ?: ByteArray(0)).toByteString()))
            .apply { response.headers?.forEach { (name, value) -> addHeader(name, value) } }
            .build()
}
