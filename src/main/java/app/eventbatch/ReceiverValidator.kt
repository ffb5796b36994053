package app.eventbatch

import app.flow.WebSocketSender
import com.netflix.android.volley.toolbox.a_2
import com.netflix.mediaclient.Log

internal class ReceiverValidator(private val receiver: EventBatcher2): (String) -> Boolean? {

    override fun invoke(json: String): Boolean? {
        Log.debug(EventBatcher2.logTag, a_2.a(logText, json) ?: fallbackLogText)
        return (receiver.transport as WebSocketSender).send(json)
    }

    companion object {
        var logText: String = ""
        var fallbackLogText: String = ""

        init {
            ReceiverValidator.initStrings(false)
        }

        @JvmStatic
        fun initStrings(repeat: Boolean) {
            if (repeat) {
                initStrings(false)
            }
            logText = ValidatorFunction.decode("")
            fallbackLogText = ValidatorFunction.decode("")
        }

    }

}
