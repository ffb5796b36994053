package app.socket

import com.netflix.mediaclient.util.StringDecoder

/** The live channel's state: READY once the server acknowledged the handshake. */
enum class ConnectionStatus {
    DISCONNECTED, CONNECTING, CONNECTED, CLOSED, FAILED, READY;

    companion object {
        /** Decodes a string of the package through the SDK's string decoder. */
        @JvmStatic
        fun decodeString(s: String): String = StringDecoder.decode(s)
    }
}
