package app.crypto

/** The request line of a message-security call, as logged: what, how, with which headers and body. */
class Header(
    val requestInfo: String?,
    val method: String,
    val headers: Map<*, *>?,
    val contentEncoding: String?,
    val body: String?,
) {
    override fun toString(): String = "$method $requestInfo $headers ${contentEncoding ?: ""} $body"
}
