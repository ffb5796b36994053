package com.netflix.mediaclient.ui.auth

import androidx.activity.ComponentActivity
import com.netflix.mediaclient.android.app.Status

/**
 * RecaptchaManager handles recaptcha requests.
 */
class RecaptchaManager(
    val activity: ComponentActivity
) {

    /**
     * Checks whether a recaptcha request can be made from the activity
     */
    fun canDoRecaptcha(): Boolean {
        val status = RecaptchaRequestHandler.canDoRecaptcha(activity)
        return status.value >= 0
    }

    /**
     * Executes a recaptcha request given an activity context & callback
     */
    fun getRecaptcha(callback: RecaptchaResponseCallback) {
        RecaptchaRequestHandler(activity, callback).execute()
    }

    /**
     * RecaptchaResponse represents the parameters of the callback
     * executed after a recaptcha request succeeds or fails.
     */
    data class RecaptchaResponse(
        val token: String?,
        val error: String?,
        val responseTime: Int,
        val status: Status
    ) {
        override fun toString(): String {
            return "${toStringHeader}" +
                "$token" +
                "$toStringErrorLabel$error" +
                "$toStringResponseTimeLabel$responseTime" +
                "$toStringStatusLabel$status" +
                ")"
        }

        companion object {
            private val toStringStatusLabel: String = RecaptchaManager.decode("")
            private val toStringHeader: String = RecaptchaManager.decode("")
            private val toStringErrorLabel: String = RecaptchaManager.decode("")
            private val toStringResponseTimeLabel: String = RecaptchaManager.decode("")
        }
    }

    interface RecaptchaResponseCallback {
        fun onRecaptchaResponse(result: RecaptchaResponse)
    }

    companion object {
        @JvmField
        var decodeTable: CharArray? = null

        /**
         * Decodes an encoded string literal by XOR-ing it with a generated key table.
         */
        @JvmStatic
        fun decode(s: String): String {
            if (decodeTable == null) {
                val table = CharArray(32767)
                decodeTable = table
                var key = 3
                for (i in 0 until 32767) {
                    key = (key + (key xor i) + 49) % 63
                    table[i] = key.toChar()
                }
            }
            val table = decodeTable!!
            val result = CharArray(s.length)
            val chars = s.toCharArray()
            for (i in s.indices) {
                result[i] = (chars[i].code xor table[i].code).toChar()
            }
            return String(result)
        }
    }
}
