package network

import com.android.volley.Request

/**
 * Sends the SDK's HTTP requests: each request added is run on a dispatcher thread and answers through
 * its own delivery methods.
 */
interface RequestClient {
    fun add(request: Request<*>)
}
