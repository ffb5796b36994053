/*
 * Checks that DebugReporter.reportStatus logs one DebugEvent carrying the status code and that the
 * event reaches the logger's sender in a single envelope.
 */
package app.platform

import app.status.ErrorStatus
import com.netflix.cl.EventSender
import com.netflix.cl.Logger
import com.netflix.cl.model.envelope.LoggingEnvelope
import com.netflix.mediaclient.StatusCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DebugReporterTest {
    @After
    fun tearDown() {
        Logger.eventSender = null
    }

    @Test
    fun statusReportIsLoggedAndFlushedToTheSender() {
        val sent = ArrayList<LoggingEnvelope>()
        Logger.eventSender = EventSender { sent.add(it) }
        // Flushing with the capturing sender already set, then clearing the list, drops anything
        // queued before the report, so exactly one envelope is expected.
        Logger.flush()
        sent.clear()

        DebugReporter.reportStatus(RuntimeEnvironment.getApplication(), ErrorStatus(StatusCode.MSL_SHUTDOWN))

        assertEquals(1, sent.size)
        val event = sent[0].toJSONObject().getJSONArray("events").getJSONObject(0)
        assertEquals("DebugEvent", event.getString("type"))
        // The report's keys are hidden strings ("" here), so the last field written, the status code, is what remains.
        assertEquals(StatusCode.MSL_SHUTDOWN.value, event.getJSONObject("data").getInt(""))
    }
}
