package app.flow

/** Writes a text message to the live channel. */
interface SocketSender {
    fun send(s: String): Boolean
}
