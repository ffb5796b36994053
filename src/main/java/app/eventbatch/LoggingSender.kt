/*
 * A sender for the event batcher that logs each JSON message and then writes it to the channel's
 * transport, returning the transport's result; its two log strings are set by initStrings when the
 * companion first loads.
 */
package app.eventbatch

import com.netflix.android.volley.toolbox.a_2
import com.netflix.mediaclient.Log

internal class LoggingSender(private val channel: SubscriptionChannel): (String) -> Boolean? {

    override fun invoke(json: String): Boolean? {
        // When the a_2.a call yields null, fallbackLogText is logged instead, so the debug line
        // always has text.
        Log.debug(SubscriptionChannel.logTag, a_2.a(logText, json) ?: fallbackLogText)
        return channel.transport.send(json)
    }

    companion object {
        var logText: String = ""
        var fallbackLogText: String = ""

        init {
            LoggingSender.initStrings(false)
        }

        @JvmStatic
        fun initStrings(repeat: Boolean) {
            if (repeat) {
                initStrings(false)
            }
            logText = PlainSender.decode("")
            fallbackLogText = PlainSender.decode("")
        }

    }

}
