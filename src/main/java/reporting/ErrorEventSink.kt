package reporting

import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.game.ErrorOccurred

/**
 * Where reported errors go: the client-logging queue, uploaded with the other telemetry events.
 */
class ErrorEventSink {
    fun log(event: ErrorOccurred) {
        Logger.logEvent(event)
    }
}
