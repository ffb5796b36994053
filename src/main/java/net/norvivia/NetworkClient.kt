package net.norvivia

import android.content.Context
import com.android.volley.ExecutorDelivery
import com.android.volley.Request
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.netflix.android.volley.Cache
import com.netflix.android.volley.Network
import com.netflix.android.volley.ResponseDelivery
import network.RequestClient
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * The SDK's request queue: [DISPATCHERS] named dispatcher threads (made by [LoggingDispatcherFactory])
 * take requests by priority, send them over HTTP and deliver the results on one delivery thread.
 */
class NetworkClient(val context: Context) : RequestClient {
    private val queue = PriorityBlockingQueue<Request<*>>()
    private val sequence = AtomicInteger()

    init {
        val network = object : Network, com.android.volley.Network by BasicNetwork(HurlStack()) {}
        val cache = object : Cache, com.android.volley.Cache by NoCache() {}
        val delivery = object : ResponseDelivery,
            com.android.volley.ResponseDelivery by ExecutorDelivery(Executors.newSingleThreadExecutor()) {}
        val factory = LoggingDispatcherFactory()
        for (i in 0 until DISPATCHERS) {
            factory.a(queue, network, cache, delivery, "NetworkDispatcher-$i").start()
        }
    }

    override fun add(request: Request<*>) {
        request.setSequence(sequence.incrementAndGet())
        request.setShouldCache(false)
        queue.add(request)
    }

    companion object {
        const val DISPATCHERS = 4
    }
}
