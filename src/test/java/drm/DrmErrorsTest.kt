/*
 * Checks that DrmErrorReporter maps the three key exceptions to their own StatusCodes and any
 * other exception to GENERIC_FAILURE. It also checks the retry gate's sequence: an OK status gives
 * false, a state error gives true only when it repeats, and recordAttempt closes the gate again.
 */
package drm

import android.app.Application
import app.status.StatusCodes
import com.netflix.mediaclient.StatusCode
import com.netflix.msl.client.error.KeyRequestFailedException
import com.netflix.msl.client.error.ProvideKeyResponseFailedException
import com.netflix.msl.client.error.RestoreKeyFailedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import reporting.ErrorEventSink

/** DRM error mapping and the retry gate. */
@RunWith(RobolectricTestRunner::class)
class DrmErrorsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun errorsMapToTheirStatuses() {
        val reporter = DrmErrorReporter(app, ErrorEventSink())
        assertEquals(StatusCodes.KEY_REQUEST_FAILED, reporter.mapException(KeyRequestFailedException()))
        assertEquals(StatusCodes.PROVIDE_KEY_RESPONSE_FAILED, reporter.mapException(ProvideKeyResponseFailedException()))
        assertEquals(StatusCodes.RESTORE_KEY_FAILED, reporter.mapException(RestoreKeyFailedException()))
        assertEquals(StatusCodes.GENERIC_FAILURE, reporter.mapException(IllegalStateException()))
    }

    @Test
    fun retryGateOpensOnARepeatWithinTheInterval() {
        // The gate is reached through DrmErrorReporter, not through a reporter instance, so its
        // state is shared rather than held per reporter.
        val gate = DrmErrorReporter.retryGate
        assertFalse(gate.shouldRetry(app, StatusCode.OK))
        // This call gives false yet leaves a mark, since the identical call that follows gives
        // true.
        assertFalse(gate.shouldRetry(app, StatusCode.MEDIA_DRM_STATE_ERROR))
        assertTrue(gate.shouldRetry(app, StatusCode.MEDIA_DRM_STATE_ERROR))
        gate.recordAttempt(app)
        assertFalse(gate.shouldRetry(app, StatusCode.MEDIA_DRM_STATE_ERROR))
    }
}
