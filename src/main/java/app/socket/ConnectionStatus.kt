package app.socket

import com.netflix.mediaclient.util.StringDecoder

/** The live channel's state: READY once the server acknowledged the handshake. */
enum class ConnectionStatus {
    DISCONNECTED, CONNECTING, CONNECTED, CLOSED, FAILED, READY;

    companion object {
        /** The package's hidden strings go through the SDK's declared string decoder. */
        @JvmStatic
        fun decodeString(s: String): String = StringDecoder.decode(s)
    }
}
