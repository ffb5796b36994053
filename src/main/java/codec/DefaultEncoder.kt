package codec

import java.util.Base64

/** Writes bytes into message headers as Base64 text. */
class DefaultEncoder {
    fun encode(data: ByteArray): String = Base64.getEncoder().encodeToString(data)
}
