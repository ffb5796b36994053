package reporting

import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status

/**
 * Reports an error the SDK handled as an ErrorOccurred telemetry event: its kind, the status code,
 * a message and whether it ended the flow.
 */
class ErrorReporter(private val sink: ErrorEventSink) {

    fun report(type: ErrorType, message: String, status: Status, fatal: Boolean) {
        Log.error(logTag, "$type ${status.statusCode}: $message")
        sink.log(
            ErrorOccurred(
                null,
                type,
                ErrorDetails(status.statusCode.value.toString(), message, fatal, null, null),
                null,
            )
        )
    }

    companion object {
        const val logTag = "ErrorReporter"

        /** The reporter of callers that keep none of their own. */
        @JvmField
        val reporter = ErrorReporter(ErrorEventSink())
    }
}
