/*
 * Turns DRM failures into status values and records them. mapException classifies a throwable by
 * its type. reportError sends an error event with the code and stack trace to the event logger,
 * then writes a log line and, when a throwable is present, forwards it to the crash reporter. The
 * companion holds one shared DrmRetryGate and the throttle interval that gate reads.
 */
package drm

import android.content.Context
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.util.NetworkChecker
import com.netflix.msl.client.error.KeyRequestFailedException
import com.netflix.msl.client.error.ProvideKeyResponseFailedException
import com.netflix.msl.client.error.RestoreKeyFailedException
import app.crashreporting.CrashReporterProvider
import app.crashreporting.ExceptionReporter
import app.status.StatusCodes
import reporting.ErrorEventSink
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * Maps DRM exceptions to status values and reports DRM errors.
 */
class DrmErrorReporter(@JvmField val context: Context, reporter: ErrorEventSink): DrmErrorMapper {
    @JvmField
    val reporter: ErrorEventSink = reporter

    fun mapException(throwable: Throwable): Status {
        // Checks run in order, so the first matching type wins. A RuntimeException whose direct
        // cause is UnknownHostException becomes NO_NETWORK only while NetworkChecker reports no
        // connection; the same exception while connected falls through to GENERIC_FAILURE.
        return when {
            (throwable as? KeyRequestFailedException) != null -> StatusCodes.KEY_REQUEST_FAILED
            (throwable as? ProvideKeyResponseFailedException) != null -> StatusCodes.PROVIDE_KEY_RESPONSE_FAILED
            (throwable as? RestoreKeyFailedException) != null -> StatusCodes.RESTORE_KEY_FAILED
            (throwable as? RuntimeException)?.cause is UnknownHostException &&
                    !NetworkChecker.isConnected(this.context) -> StatusCodes.NO_NETWORK
            else ->  StatusCodes.GENERIC_FAILURE
        }
    }

    fun reportError(code: StatusCode, throwable: Throwable?) {
        // The details carry the code's name, its numeric value as text and the stack trace, and
        // the event is tied to the current gameplay session id.
        val errorOccurred = ErrorOccurred(
            null,
            ErrorType.drm,
            ErrorDetails(
                code.name,
                code.value.toString(),
                false,
                Log.getStackTraceString(throwable),
                null,
            ),
            NetflixPlatformProvider.gamePlaySessionId
        )
        Logger.logEvent(errorOccurred)

        val message = code.toString()
        if (throwable != null) {
            Log.errorFormatted(DrmRetryGate.decode(""), message, throwable)
            (CrashReporterProvider.getInstance() as ExceptionReporter).logHandledException(throwable)
        } else {
            Log.error(DrmRetryGate.decode(""), message)
        }
    }

    companion object {
        @JvmField
        val retryGate: DrmRetryGate = DrmRetryGate()
        @JvmField
        val throttleMillis: Long = TimeUnit.MINUTES.toMillis(15L)
    }
}
