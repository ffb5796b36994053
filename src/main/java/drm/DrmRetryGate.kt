/*
 * Decides whether a DRM status should trigger a retry by combining a check on three status codes
 * with a timestamp stored through ContextPrefs. Each shouldRetry call with a matching code and a
 * non-null context overwrites the stored time. recordAttempt clears that time, and the interval
 * comes from DrmErrorReporter.throttleMillis. The companion lazily builds its own XOR table to
 * decode the preference key and labels.
 */
package drm

import android.content.Context
import android.os.SystemClock
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.util.ContextPrefs

/**
 * Checks whether one of the handled status codes occurs again within the throttle
 * interval after the previous check.
 */
class DrmRetryGate  {

    companion object {
        @JvmField
        var decodeTable: CharArray? = null
        private lateinit var contextLabel: String
        private lateinit var statusLabel: String
        private lateinit var lastAttemptKey: String

        private const val STR_CONTEXT_LABEL = ""
        private const val STR_STATUS_LABEL = ""
        private const val STR_LAST_ATTEMPT_KEY = ""

        @JvmStatic
        fun initStrings(reinit: Boolean) {
            if (reinit) initStrings(false)
            contextLabel = decode(STR_CONTEXT_LABEL)
            statusLabel = decode(STR_STATUS_LABEL)
            lastAttemptKey = decode(STR_LAST_ATTEMPT_KEY)
        }

        init {
            initStrings(false)
        }

        @JvmStatic
        fun decode(s: String): String {
            if (decodeTable == null) {
                val len = Short.MAX_VALUE.toInt()
                decodeTable = CharArray(len)

                var last = 3
                val mod = 63

                for (i in 0 until len) {
                    // Uses a step of 94 instead of the 79 in LocaleUtils, so this table differs
                    // from that one even though both have 32767 entries in 0..62.
                    last = (last + (last xor i) + 94) % mod
                    decodeTable!![i] = last.toChar()
                }
            }
            val o = CharArray(s.length)
            val input = s.toCharArray()
            for (i in input.indices) {
                o[i] = (o[i].code + (input[i].code xor decodeTable!![i].code)).toChar()
            }
            return o.concatToString()
        }
    }

    // Matches three specific status codes by their enum ordinal.
    private fun isRetryableStatus(statusCode: StatusCode): Boolean =
        when (statusCode.ordinal) {
            StatusCode.DRM_FAILURE.ordinal,
            StatusCode.MEDIA_DRM_STATE_ERROR.ordinal,
            StatusCode.WIDEVINE_PLUGIN_BAD_STATE.ordinal -> true

            else -> false
        }

    private fun isThrottled(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        // The current time is written before the comparison, so every checked call restarts the
        // interval, and a stored 0 means no earlier check and returns false. Example: last
        // 1,000,000 and now 1,500,000 give 1,500,000 < 1,900,000, so the result is true.
        val now = SystemClock.elapsedRealtime()
        val last = ContextPrefs.getLong(context, lastAttemptKey, 0L)
        ContextPrefs.putLong(context, lastAttemptKey, now)

        if (last == 0L) return false

        return now < last + getThrottleMillis()
    }

    fun getThrottleMillis(): Long {
        return DrmErrorReporter.throttleMillis
    }

    fun recordAttempt(context: Context) {
        ContextPrefs.remove(context, lastAttemptKey)
    }

    /**
     * A null context or any other status code yields false without touching the stored time.
     */
    fun shouldRetry(context: Context?, statusCode: StatusCode): Boolean{
        if (!isRetryableStatus(statusCode)) return false
        return isThrottled(context)
    }
}
