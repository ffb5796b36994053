/*
 * Assembles Volley's queue pieces by hand. Added requests go into one shared priority queue, and
 * each dispatcher thread takes from it. MSL requests go through their own client and the rest over
 * plain HTTP, with results handed to one single-thread delivery executor. Caching is switched off
 * twice: by a cache that stores nothing, and by marking each added request as not cacheable. add
 * numbers the requests so that those of equal priority keep their order of arrival.
 */
package net.norvivia

import android.content.Context
import com.android.volley.ExecutorDelivery
import com.android.volley.Header
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.netflix.android.volley.Cache
import com.netflix.android.volley.Network
import com.netflix.android.volley.ResponseDelivery
import com.netflix.mediaclient.service.msl.volley.MSLVolleyRequest
import network.RequestClient
import java.io.IOException
import java.net.ConnectException
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * The SDK's request queue: [DISPATCHERS] named dispatcher threads (made by [LoggingDispatcherFactory])
 * take requests by priority, send them over HTTP and deliver the results on one delivery thread.
 */
class NetworkClient(val context: Context) : RequestClient {
    /**
     * Shared by all dispatchers; ordering uses each request's priority, then its sequence.
     */
    private val queue = PriorityBlockingQueue<Request<*>>()
    /**
     * Counts added requests; the first one gets 1.
     */
    private val sequence = AtomicInteger()

    init {
        val http = BasicNetwork(HurlStack())
        val network = object : Network {
            // MSL requests go to sendMsl; the rest go over HttpURLConnection.
            override fun performRequest(request: Request<*>): NetworkResponse =
                if (request is MSLVolleyRequest<*>) sendMsl(request) else http.performRequest(request)
        }
        // Meets both cache interfaces by delegating to Volley's NoCache, which stores nothing.
        val cache = object : Cache, com.android.volley.Cache by NoCache() {}
        // One thread delivers for all dispatchers, so responses and errors arrive one at a time.
        val delivery = object : ResponseDelivery,
            com.android.volley.ResponseDelivery by ExecutorDelivery(Executors.newSingleThreadExecutor()) {}
        val factory = LoggingDispatcherFactory()
        for (i in 0 until DISPATCHERS) {
            // The loop runs DISPATCHERS times, giving the names NetworkDispatcher-0 to
            // NetworkDispatcher-3, and starts each result. The queue is therefore served as soon
            // as the client is constructed.
            factory.a(queue, network, cache, delivery, "NetworkDispatcher-$i").start()
        }
    }

    /** Sends a message-security request through its MSL client; an I/O failure is a network error. */
    private fun sendMsl(request: MSLVolleyRequest<*>): NetworkResponse {
        val result = try {
            request.performRequest(HashMap())
        } catch (e: ConnectException) {
            // Connection refusals become NoConnectionError and other I/O failures NetworkError,
            // the Volley error types the dispatcher passes to the request's error listener.
            throw NoConnectionError(e)
        } catch (e: IOException) {
            throw NetworkError(e)
        }
        // Marked as not a not-modified response, with 0 ms network time; headers are copied entry
        // by entry.
        return NetworkResponse(result.statusCode, result.data, false, 0, result.headers.map { Header(it.key, it.value) })
    }

    override fun add(request: Request<*>) {
        // Numbering before queueing keeps arrival order among requests of equal priority.
        request.setSequence(sequence.incrementAndGet())
        request.setShouldCache(false)
        queue.add(request)
    }

    companion object {
        /**
         * Dispatcher threads started by each client.
         */
        const val DISPATCHERS = 4
    }
}
