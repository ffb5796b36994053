/*
 * Joins the live socket to the event batcher. Outgoing events wait in queue, and flush sends them
 * as one batch; onConnected calls flush. Incoming text goes through dispatch, which parses it into
 * a command and runs it. onConnected and onClose set the connected flag and tell the session
 * manager to turn publishing on or off. Every access to the batcher's lists in this class holds
 * the batcher's monitor.
 */
package app.eventbatch

import app.action.Action
import reporting.ErrorReporter
import app.flow.SessionConfig
import app.flow.SessionHandler
import app.flow.SessionManager
import app.flow.SocketSender
import app.flow.WebSocketSender
import app.socket.ConnectionCallback
import app.socket.ConnectionState
import app.status.ErrorStatus
import app.sync.Command
import app.sync.EventParser
import com.netflix.android.volley.toolbox.a_2
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import kotlinx.serialization.StringFormat
import org.json.JSONException

class SubscriptionChannel(
    wsSender: WebSocketSender,
    private val settings: SessionConfig,
    val listener: SessionHandler
) : EventSink, ConnectionCallback {
    val transport: SocketSender = wsSender

    /**
     * The batcher gets two senders, one that logs and one that does not; both write through
     * transport.
     */
    val queue: EventBatcher = EventBatcher(
        LoggingSender(this),
        PlainSender(this)
    )

    /**
     * onConnected sets this flag and onClose clears it.
     */
    var connected: Boolean = false
    /**
     * Used by dispatch to parse incoming text. It is given this channel and the shared error
     * reporter.
     */
    private val parser: EventParser = EventParser(this, ErrorReporter.reporter)

    companion object {
        val holder: LogTagHolder = LogTagHolder()

        val logTag: String
            get() = holder.logTag
    }

    /**
     * Removes each queued event whose event is the same Action instance (identity, not equality)
     * and logs how many were removed. Nothing is logged when none match.
     */
    fun removeItemsFor(target: Action) {
        synchronized(queue) {
            val toRemove = queue.queue.filter { it.event === target }
            if (toRemove.isNotEmpty()) {
                val message = PlainSender.decode("") + toRemove.size + PlainSender.decode("") + target.name + '.'
                Log.debug(EventBatcher.logTag, message)

                queue.queue.removeAll(toRemove)
            }
        }
    }

    override fun onConnected(c: ConnectionState) {
        Log.debug(holder.logTag, PlainSender.decode("") + c)
        connected = true
        (listener as SessionManager).publishEnabled(true)
        // Sends the events queued so far as soon as the socket is up.
        flush()
    }

    /**
     * Reports false whatever the connection state.
     */
    override fun canSend(): Boolean {
        return false
    }

    /**
     * Returns true when the text parsed into a command, even if running that command threw.
     * Returns false when parsing failed or gave no command. A JSONException is logged and reported
     * as an internal server error with the raw text, and is not rethrown.
     */
    override fun dispatch(rawJson: String): Boolean {
        val cmd: Command? = try {
            parser.parse(rawJson)
        } catch (e: JSONException) {
            Log.error(
                ErrorReporter.logTag,
                PlainSender.decode("") + rawJson + PlainSender.decode(""),
                e
            )
            ErrorReporter.reporter.report(
                ErrorType.internalServer,
                a_2.a(PlainSender.decode(""), rawJson),
                ErrorStatus(StatusCode.JSON_PARSE_ERROR),
                false
            )
            null
        }
        return if (cmd != null) {
            try {
                // A failing command is only logged, so its exception does not reach the caller.
                cmd.execute()
            } catch (t: Throwable) {
                Log.error(holder.logTag, PlainSender.decode("") + cmd.name, t)
            }
            true
        } else {
            Log.debug(holder.logTag, PlainSender.decode("") + rawJson)
            false
        }
    }

    /**
     * Returns the first queued event whose tag equals itemId, or null if none matches.
     */
    fun findItem(itemId: String): QueuedEvent? = synchronized(queue) { queue.queue.find { obj: QueuedEvent -> obj.tag == itemId } }

    /**
     * The queue is left as it is, so its events go out with the next flush.
     */
    override fun onClose() {
        connected = false
        Log.debug(holder.logTag, PlainSender.decode("") + connected)
        (listener as SessionManager).publishEnabled(false)
    }

    /**
     * Holding the lock, this clears the earlier pending batches, copies the whole queue into a new
     * PendingBatch and encodes its envelope to JSON. The send happens after the lock is released.
     * With an empty queue the body is null and nothing is sent.
     */
    fun flush() {
        val body: String? = synchronized(queue) {
            with(queue) {
                pending.clear()
                if (queue.size < 1) {
                    return@with null
                }

                Log.debug(
                    PlainSender.decode(""),
                    PlainSender.decode("") + queue.size + PlainSender.decode("") + queue.toList().joinToString()
                )

                // getAndIncrement returns the current sequence value and advances it, so two
                // non-empty flushes get different batch ids.
                val batchId = PlainSender.decode("") + sequence.getAndIncrement()
                val pendingBatch = PendingBatch(batchId, queue.toList())
                pending[batchId] = pendingBatch

                val format: StringFormat = JsonFactory.createJson("", false)
                format.encodeToString(Envelope.serializer(), pendingBatch.envelope)
            }
        }

        Log.debug(
            holder.logTag,
            a_2.a(PlainSender.decode(""), body) ?: PlainSender.decode("")
        )

        // The result of send is not checked, and the queue is not emptied here.
        body?.let {
            transport.send(it)
        }
    }
}
