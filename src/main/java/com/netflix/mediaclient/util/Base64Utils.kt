/*
 * Converts bytes to single-line Base64 text and back, mapping null input to an empty string or an
 * empty array.
 */
package com.netflix.mediaclient.util

import android.util.Base64

/**
 * Base64 without line breaks.
 */
object Base64Utils {
    @JvmStatic
    fun encode(bytes: ByteArray?): String = if (bytes == null) "" else Base64.encodeToString(bytes, Base64.NO_WRAP)

    @JvmStatic
    fun decode(text: String?): ByteArray = if (text == null) ByteArray(0) else Base64.decode(text, Base64.DEFAULT)
}
