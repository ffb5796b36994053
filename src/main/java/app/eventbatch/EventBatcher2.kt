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

class EventBatcher2(
    wsSender: WebSocketSender,
    private val settings: SessionConfig,
    private val listener: SessionHandler
) : EventSink, ConnectionCallback {
    private val transport: SocketSender = wsSender

    private val queue: EventBatcher = EventBatcher(
        ReceiverValidator(this),
        ValidatorFunction(this)
    )

    var connected: Boolean = false
    private val parser: EventParser = EventParser(this, ErrorReporter.reporter)

    companion object {
        val holder: LogTagHolder = LogTagHolder(null)
    }

    fun removeItemsFor(target: Action) {
        synchronized(queue) {
            val toRemove = queue.queue.filter { it.event === target }
            if (toRemove.isNotEmpty()) {
                val message = ValidatorFunction.xorDecode("") + toRemove.size + ValidatorFunction.xorDecode("") + target.name + '.'
                Log.debug(EventBatcher.companion.logTag, message)

                queue.queue.removeAll(toRemove)
            }
        }
    }

    override fun onConnected(c: ConnectionState) {
        Log.debug(holder.logTag, ValidatorFunction.xorDecode("") + c)
        connected = true
        (listener as SessionManager).publishEnabled(true)
        flush()
    }

    override fun canSend(): Boolean {
        return false
    }

    override fun dispatch(rawJson: String): Boolean {
        val cmd: Command? = try {
            parser.parse(rawJson)
        } catch (e: JSONException) {
            val reporter = parser.errorReporter as ErrorReporter
            Log.error(
                ErrorReporter.logTag,
                ValidatorFunction.xorDecode("") + rawJson + ValidatorFunction.xorDecode(""),
                e
            )
            ErrorReporter.reporter.report(
                ErrorType.internalServer,
                a_2.a(ValidatorFunction.xorDecode(""), rawJson),
                ErrorStatus(StatusCode.JSON_PARSE_ERROR),
                false
            )
            null
        }
        return if (cmd != null) {
            try {
                cmd.execute()
            } catch (t: Throwable) {
                Log.error(holder.logTag, ValidatorFunction.xorDecode("") + cmd.name, t)
            }
            true
        } else {
            Log.debug(holder.logTag, ValidatorFunction.xorDecode("") + rawJson)
            false
        }
    }

    fun findItem(itemId: String): QueuedEvent? = queue.queue.find { obj: QueuedEvent -> obj.tag == itemId }

    override fun onClose() {
        connected = false
        Log.debug(holder.logTag, ValidatorFunction.xorDecode("") + connected)
        (listener as SessionManager).publishEnabled(false)
    }

    fun flush() {
        val body: String? = synchronized(queue) {
            with(queue) {
                pending.clear()
                if (queue.size < 1) {
                    return@with null
                }

                Log.debug(
                    ValidatorFunction.xorDecode(""),
                    ValidatorFunction.xorDecode("") + queue.size + ValidatorFunction.xorDecode("") + queue.toList().joinToString()
                )

                val batchId = ValidatorFunction.xorDecode("") + sequence.getAndIncrement()
                val pendingBatch = PendingBatch(batchId, queue.toList())
                pending[batchId] = pendingBatch

                val format: StringFormat = JsonFactory.createJson("", false)
                format.encodeToString(Envelope.serializer(), pendingBatch.envelope)
            }
        }

        Log.debug(
            holder.logTag,
            a_2.a(ValidatorFunction.xorDecode(""), body) ?: ValidatorFunction.xorDecode("")
        )

        body?.let {
            (transport as WebSocketSender).send(it)
        }
    }
}
