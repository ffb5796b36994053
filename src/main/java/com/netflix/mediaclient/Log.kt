/*
 * Wraps android.util.Log behind one global enabled switch. Each level method returns the
 * platform's result when enabled and 0 when not. Short aliases and Text variants turn a null
 * message into an empty string. Formatted variants pass arguments through StringUtils.format
 * first, and logChunked splits long text into several verbose entries.
 */
package com.netflix.mediaclient

import com.netflix.mediaclient.util.StringUtils

object Log {
    /**
     * A public mutable field read on every call; setting it to false silences all logging from
     * this object, including logThrowable and logChunked.
     */
    @JvmField
    var enabled = true
    
    @JvmStatic
    fun debug(tag: String?, msg: String): Int = if (enabled) android.util.Log.d(tag, msg) else 0

    @JvmStatic
    fun debugFormatted(tag: String?, msg: String, vararg args: Any?): Int {
        return debug(tag, StringUtils.format(msg, *args))
    }

    @JvmStatic
    fun getStackTraceString(e: Throwable?): String = if (e == null) "" else android.util.Log.getStackTraceString(e)

    @JvmStatic
    fun logThrowable(tag: String?, e: Throwable, msg: String?) {
        // Checks enabled itself and returns Unit, so callers get no platform result, unlike debug
        // or error.
        if (enabled) android.util.Log.e(tag, msg, e)
    }

    @JvmStatic
    val isLoggable: Boolean
        get() = enabled

    /**
     * A null msg becomes an empty format string before args are applied.
     */
    @JvmStatic
    fun d(tag: String?, msg: String?, vararg args: Any?): Int = debug(tag, StringUtils.format(msg ?: "", *args))

    @JvmStatic
    fun debugText(tag: String?, msg: String?): Int = debug(tag, msg ?: "")

    @JvmStatic
    fun i(tag: String?, msg: String?): Int = info(tag, msg ?: "")

    @JvmStatic
    fun v(tag: String?, msg: String?): Int = verbose(tag, msg ?: "")

    @JvmStatic
    fun w(tag: String?, msg: String?): Int = warn(tag, msg ?: "")

    @JvmStatic
    fun e(tag: String?, msg: String?): Int = error(tag, msg ?: "")

    @JvmStatic
    fun e(tag: String?, msg: String?, e: Throwable): Int = error(tag, msg, e)

    @JvmStatic
    fun errorText(tag: String?, msg: String?): Int = error(tag, msg ?: "")

    @JvmStatic
    fun exception(tag: String?, msg: String?, e: Throwable): Int = error(tag, msg, e)
    
    @JvmStatic
    fun logFormattedError(tag: String?, e: Throwable, msg: String, vararg args: Any?) {
        error(tag, StringUtils.format(msg, *args), e)
    }
    
    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun error(tag: String?, msg: String?, e: Throwable): Int = if (enabled) android.util.Log.e(tag, msg, e) else 0

    @JvmStatic
    fun errorFormatted(tag: String?, msg: String, vararg args: Any?): Int = error(tag, StringUtils.format(msg, *args))

    /**
     * Logs the message at verbose level, split into chunks of 4000 characters.
     */
    @JvmStatic
    fun logChunked(tag: String?, msg: String?) {
        // A null message logs nothing.
        if (msg == null) return
        if (msg.length > 4000) {
            // end is the index of the last chunk; with 9000 characters, end is 2, giving chunks
            // 0–4000, 4000–8000 and the 1000-character tail from 8000.
            val end = msg.length / 4000
            for (i in 0..end) {
                val max = (i + 1) * 4000
                // Once max reaches the length, the chunk takes the rest of the string instead,
                // because substring with an end past the length would throw.
                val chunk = if (max >= msg.length) msg.substring(i * 4000) else msg.substring(i * 4000, max)
                verbose(tag, chunk)
            }
        } else {
            // Messages of 4000 characters or fewer are logged as a single entry.
            verbose(tag, msg)
        }
    }

    @JvmStatic
    fun error(tag: String?, msg: String): Int = if (enabled) android.util.Log.e(tag, msg) else 0

    @JvmStatic
    fun infoFormatted(tag: String?, msg: String, vararg args: Any?) {
        info(tag, StringUtils.format(msg, *args))
    }

    @JvmStatic
    fun info(tag: String?, msg: String): Int = if (enabled) android.util.Log.i(tag, msg) else 0

    @JvmStatic
    fun verboseFormatted(tag: String?, msg: String, vararg args: Any?) {
        verbose(tag, StringUtils.format(msg, *args))
    }

    @JvmStatic
    fun verbose(tag: String?, msg: String): Int = if (enabled) android.util.Log.v(tag, msg) else 0
    
    @JvmStatic
    fun warnFormatted(tag: String?, msg: String, vararg args: Any?) {
        warn(tag, StringUtils.format(msg, *args))
    }
    
    @JvmStatic
    fun warn(tag: String?, msg: String): Int = if (enabled) android.util.Log.w(tag, msg) else 0
}
