/*
 * Debounces the platform's connectivity task. Each received broadcast cancels any pending post of
 * that task on the main handler and schedules it again, so a burst of broadcasts leads to a single
 * run.
 */
package app.platform

import com.netflix.mediaclient.util.StringDecoder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.NetflixPlatformImpl

class TimeoutReceiver(
    private val platform: NetflixPlatformImpl
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent): Unit {
        Log.info(logTag, msgReceived)
        // Restart the pending task so it runs one second after the latest broadcast.
        platform.mainHandler.removeCallbacks(platform.connectivityTask)
        // For example, broadcasts at 0 ms and 600 ms remove the first post, and the task runs once
        // at 1600 ms.
        platform.mainHandler.postDelayed(platform.connectivityTask, 1000L)
    }

    /**
     * Log tag and messages, assigned by initStrings when the companion loads.
     */
    companion object {
        private lateinit var handlerUninitMessage: String
        private lateinit var logTag: String

        private lateinit var intentArgName: String
        private lateinit var msgReceived: String
        private lateinit var contextArgName: String

        init {
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(init: Boolean) {
            if (init) initStrings(false)
            intentArgName = StringDecoder.decode("")
            msgReceived = StringDecoder.decode("")
            handlerUninitMessage = StringDecoder.decode("")
            contextArgName = StringDecoder.decode("")
            logTag = StringDecoder.decode("")
        }
    }
}
