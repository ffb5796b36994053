/*
 * Checks what the client logger's envelopes carry after a session start, a crash, a connectivity
 * update and an error report. Before each test the sender is cleared, anything queued is flushed,
 * and a sender that copies each envelope's JSON into a list is installed; after each test the
 * sender is cleared again. Events are read by flushing and flattening every envelope's events
 * array, and an event's contexts by their type names.
 */
package app.events.upload

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.status.StatusCodes
import backend.Backend
import backend.installAccounts
import backend.installGraphQL
import backend.installMsl
import backend.installWidevine
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.cl.Logger
import com.netflix.cl.model.context.MobileConnection
import com.netflix.cl.model.context.WifiConnection
import com.netflix.cl.model.event.discrete.DebugEvent
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.util.ContextPrefs
import device.DeviceDrm
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import reporting.ErrorReporter

@RunWith(RobolectricTestRunner::class)
class TelemetryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Copy-on-write, so the sender can add envelopes while a test iterates the list without taking
     * a lock.
     */
    private val sent: MutableList<JSONObject> = java.util.concurrent.CopyOnWriteArrayList()

    @Before
    fun catchEnvelopes() {
        Logger.eventSender = null
        Logger.flush()
        Logger.eventSender = com.netflix.cl.EventSender { sent += it.toJSONObject() }
    }

    @After
    fun release() {
        Logger.eventSender = null
    }

    private fun events(): List<JSONObject> {
        // Flushing first delivers everything logged so far, so the list is complete when it is
        // read.
        Logger.flush()
        return sent.flatMap { e -> e.getJSONArray("events").let { a -> (0 until a.length()).map(a::getJSONObject) } }
    }

    private fun contextTypes(event: JSONObject): List<String> =
        event.getJSONArray("contexts").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("type") } }

    @Test
    fun sessionStartAddsDeviceContextsAndReportsTheStoredCrashOnce() {
        // A crash left by an earlier run is simulated by writing it under the key that
        // SessionStarter reads at start.
        ContextPrefs.putString(context, SessionStarter.crashPrefsKey, """{"message":"boom"}""")

        val platform = SessionStarter.startSession(context)

        assertSame(platform, Logger.platform)
        val crash = events().single { it.getString("type") == "LastAppCrashed" }
        assertTrue(crash.getString("crash").contains("boom"))
        val types = contextTypes(crash)
        for (type in listOf("Device", "OsVersion", "TimeZone", "game.mobile.GameAppVersion",
            "game.mobile.GameSdkVersion", "game.EngagementState")) {
            assertTrue(type, type in types)
        }
        // The stored crash is removed once reported, so a second start with a cleared list sends
        // no LastAppCrashed event.
        assertNull(ContextPrefs.getString(context, SessionStarter.crashPrefsKey, null))

        sent.clear()
        SessionStarter.startSession(context)
        assertTrue(events().none { it.getString("type") == "LastAppCrashed" })
    }

    @Test
    @Config(shadows = [DeviceDrm::class])
    fun onceTheSdkIsStartedACrashIsStoredForTheNextStartAndHandedOn() {
        val backend = Backend().apply { installMsl(); installWidevine(); installAccounts(); installGraphQL() }.start()
        val handedOn = mutableListOf<Throwable>()
        // This handler is installed before the SDK starts, so the SDK's handler is set after it
        // and can hand the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        try {
            backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get())
            val crash = IllegalStateException("disk on fire")

            // After start the default handler is the SDK's; calling it directly acts as an
            // uncaught crash without ending the test thread.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

            assertEquals(listOf<Throwable>(crash), handedOn)
            assertTrue(ContextPrefs.getString(context, UncaughtExceptionReporter.crashKey, null)!!.contains("disk on fire"))
        } finally {
            backend.stopWithPlatform()
        }
    }

    @Test
    fun networkContextIsClearedWhenNoConnectivityServiceAnswers() {
        // The service is looked up under one of the SDK's hidden names; as they compute, none answers,
        // so the tracker takes the device for offline whatever network is active.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        // Both connection contexts are added first, so the empty result shows that the tracker
        // removed them rather than never adding them.
        Logger.addContext(WifiConnection())
        Logger.addContext(MobileConnection())

        NetworkConnectionTracker().updateConnectionContext(context)

        Logger.logEvent(DebugEvent(JSONObject()))
        assertEquals(emptyList<String>(), contextTypes(events().last()).filter { it.endsWith("Connection") })
    }

    @Test
    fun reportedErrorBecomesAnErrorOccurredEvent() {
        // Reports a fatal network error; the errorCode assertion expects NO_NETWORK to be sent as
        // the numeric value of StatusCode.NETWORK_ERROR.
        ErrorReporter.reporter.report(ErrorType.network, "offline", StatusCodes.NO_NETWORK, true)

        val event = events().single { it.getString("type") == "game.ErrorOccurred" }
        assertEquals("network", event.getString("errorType"))
        val details = event.getJSONObject("errorDetails")
        assertEquals(StatusCode.NETWORK_ERROR.value.toString(), details.getString("errorCode"))
        assertEquals("offline", details.getString("errorMessage"))
        assertTrue(details.getBoolean("isFatal"))
    }
}
