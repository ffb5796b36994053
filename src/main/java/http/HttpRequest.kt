package http

import java.net.URL

/**
 * One HTTP call of a message-security exchange: who sends it ([settings], [store]), where to
 * ([url]), with which [headers], at which [priority], and the compression the answer may use.
 */
class HttpRequest(
    val settings: Any?,
    val store: Any?,
    val url: URL,
    val headers: Map<*, *>?,
    val priority: Any?,
    val compressionAlgorithms: List<*>,
)
