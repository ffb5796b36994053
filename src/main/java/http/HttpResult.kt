package http

/** The answer to a request sent through the message-security client: status, headers and body. */
class HttpResult(val statusCode: Int, val headers: Map<String, String>, val data: ByteArray)
