package com.netflix.mediaclient.util

/**
 * Lower-case hexadecimal text of bytes.
 */
object HexUtils {
    @JvmStatic
    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
