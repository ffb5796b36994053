package app.sync

import app.eventbatch.SubscriptionChannel
import app.session.SessionEvent
import app.session.SessionRequestEvent
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns a server message of the live channel into a [Command]:
 * `{"type":"sync","body":{batchId, entries}}` acknowledges a subscribe batch ([SyncTask]);
 * `{"type":"event"|"end","key":k,"data":{..}}` pushes an event (the last one, for "end") to the
 * subscription the server tagged with key k. Other messages give null.
 */
class EventParser(private val batcher: SubscriptionChannel, val errorReporter: Any) {
    @Throws(JSONException::class)
    fun parse(raw: String): Command? {
        val root = JSONObject(raw)
        return when (val type = root.optString("type")) {
            "sync" -> SyncTask(batcher, root.getJSONObject("body").toString())
            "event", "end" -> {
                val action = batcher.findItem(root.getString("key"))?.event ?: return null
                val data = root.optJSONObject("data")?.toString() ?: "{}"
                val event = if (type == "end") SessionRequestEvent(action, data) else SessionEvent(action, data)
                PushCommand(batcher, event)
            }
            else -> null
        }
    }

    private class PushCommand(private val batcher: SubscriptionChannel, private val event: SessionEvent) : Command {
        override val name: String
            get() = "event"

        override fun execute() = batcher.listener.dispatch(event)
    }
}
