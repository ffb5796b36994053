package com.netflix.mediaclient.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.status.ErrorStatus
import app.status.StatusCodes
import backend.Backend
import backend.graphQLBody
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.setAccountActive
import backend.signInAnn
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.cl.model.AppView
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.api.ProfileGateReason
import com.netflix.mediaclient.ui.api.SdkUiApi
import com.netflix.mediaclient.ui.auth.SdkAuthActivity
import com.netflix.mediaclient.ui.auth.SdkAuthViewModel.AuthFlow
import com.netflix.mediaclient.ui.errors.SdkErrorActivity
import com.netflix.mediaclient.ui.web_view.AccountWebViewActivity
import com.netflix.mediaclient.ui.web_view.ExternalLinkActivity
import com.netflix.nfgsdk.R
import device.DeviceDrm
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

/**
 * The error screen, the login error dialogs, the web pages, from the SDK's public calls against the
 * stand-in. Each screen's intent extras are named by hidden strings that compute to "", so each one put replaces
 * the one before: the tests assert what that computes, and what the screens still do once reached.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class ErrorAndWebScreensTest {
    private val backend = Backend().apply {
        installMsl(); installWidevine(); installAccounts(); installGameAccess(); installTelemetry(); installGraphQL()
    }.start()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var userAgent: UserAgent

    @Before
    fun startPlatform() {
        userAgent = backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get(), Duration.ofMillis(50))
    }

    @After
    fun tearDown() {
        backend.stopWithPlatform()
    }

    private fun idle(millis: Long = 10_000, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        } while (!until() && System.currentTimeMillis() < end)
    }

    /** Makes [call] as the game does and returns it with the intent of the screen it starts. */
    private fun started(call: suspend SdkUiApi.() -> Unit): Pair<Job, Intent> {
        shadowOf(app).clearNextStartedActivities()
        val flow = GlobalScope.launch(Dispatchers.Main) { NetflixGames.instance.uiApi.call() }
        shadowOf(Looper.getMainLooper()).idle()
        return flow to shadowOf(app).nextStartedActivity
    }

    private fun accessChecks() = backend.received.count { graphQLBody(it)?.optString("operationName") == "PlayerAccess" }

    @Test
    fun errorScreen_startsOnlyForAMessageThenRetryLogoutStoreFindGamesAndKill() {
        // code, support flag and message share one key: the message, none here, replaces the session key
        val (_, plain) = started { completeErrorActivityForStatusFlow(StatusCodes.NOT_LOGGED_IN) }
        assertThrows(IllegalStateException::class.java) { Robolectric.buildActivity(SdkErrorActivity::class.java, plain).setup() }

        // a message serves as the session key; the code falls back to the last one shown, none yet: -2
        val (flow, intent) = started { completeErrorActivityForStatusFlow(ErrorStatus(StatusCode.NOT_LOGGED_IN).apply { message = "Sign in" }) }
        fun screen() = Robolectric.buildActivity(SdkErrorActivity::class.java, intent).setup().get()
        fun SdkErrorActivity.tap(id: Int) = apply { findViewById<View>(id).performClick(); idle(2_000) { isFinishing } }
        val shown = screen()
        assertEquals(shown.getString(R.string.error_code, "-2"), shown.findViewById<TextView>(R.id.error_code).text)

        // retry: the screen stays while the player has no access, and closes once the account is active for the game
        userAgent.signInAnn()
        assertFalse(shown.tap(R.id.error_retry).isFinishing)
        backend.setAccountActive("p-ann")
        assertTrue(shown.tap(R.id.error_retry).isFinishing)
        assertEquals(2, accessChecks())

        // the store opens this game's entry where an app takes it; find games (no app takes its links) and kill close the game
        val store = Intent().setData(Uri.parse(app.packageName))
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        assertEquals(store.data, shadowOf(screen().tap(R.id.error_store)).nextStartedActivity.data)
        for (id in listOf(R.id.error_find_games, R.id.error_kill)) {
            ShadowProcess.clearKilledProcesses()
            assertTrue(screen().tap(id).isFinishing)
            idle { ShadowProcess.wasKilled(Process.myPid()) }
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        }
        assertEquals(UserAgent.UserState.PROFILE_PENDING, userAgent.userState)
        assertTrue(screen().tap(R.id.error_logout).isFinishing)
        assertEquals(UserAgent.UserState.NO_PROFILE, userAgent.userState)
        assertEquals(StatusCodes.OK, userAgent.signInAnn())
        // the screens closed under the message's key: the flow waiting under its own key is not told
        assertTrue(flow.isActive)
        flow.cancel()
    }

    /** The sign-in screen as the profile gate call opens it (the reason name serves as its session key). */
    private fun signInScreen(): SdkAuthActivity {
        val (_, loginIntent) = started { completeLoginPasswordUIFlow() }
        val refused = assertThrows(IllegalArgumentException::class.java) { Robolectric.buildActivity(SdkAuthActivity::class.java, loginIntent).setup() }
        assertTrue(refused.message, refused.message!!.startsWith("No enum constant ${ProfileGateReason::class.java.name}."))
        val (_, gateIntent) = started { completeShowProfileGateFlow(ProfileGateReason.unknown) }
        return Robolectric.buildActivity(SdkAuthActivity::class.java, gateIntent).setup().get().also { idle(1_000) }
    }

    /** The dialogs the sign-in screen shows (handleErrors) when its login ends in an error. */
    @Test
    fun loginErrorDialogs_onePerStatus() {
        val auth = signInScreen()
        fun dialog(status: Status): Pair<String, String>? {
            val before = ShadowDialog.getLatestDialog()
            auth.handleErrors(status)
            val shown = ShadowDialog.getLatestDialog()?.takeIf { it !== before } ?: return null
            return shown.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString() to
                shown.findViewById<TextView>(android.R.id.message).text.toString()
        }
        val code = { status: Status -> auth.getString(R.string.error_code, status.getStatusCode().toString()) }
        mapOf(
            StatusCodes.INCORRECT_PASSWORD to R.string.error_incorrect_password_title,
            StatusCodes.LOGIN_THROTTLED to R.string.error_login_throttling_title,
            StatusCodes.NOT_ELIGIBLE_FOR_GAMES to R.string.error_not_eligible_games_title,
            StatusCodes.GAME_UPDATE_REQUIRED to R.string.error_game_update_title,
            StatusCodes.PASSWORD_REQUIRED to R.string.label_password_required,
            ErrorStatus(StatusCode.NO_CONNECTION) to R.string.error_no_network_title,
            StatusCodes.AUTH_FAILED to R.string.error_login_failure_unknown_title,
        ).forEach { (status, title) ->
            val (shownTitle, message) = dialog(status)!!
            assertEquals(auth.getString(title), shownTitle)
            assertTrue(message, message.endsWith(code(status)))
        }
        val fromServer = ErrorStatus(StatusCode.AUTH_FAILED).apply { hasMessage = true; message = "Try later" }
        assertEquals("Try later\n" + code(fromServer), dialog(fromServer)!!.second)
        assertNull(dialog(StatusCodes.SILENT_ERROR))
    }

    @Test
    fun webPages_privacyUrlIsEmptyPagesCloseAtStartAndTheExitBridgeCloses() {
        val auth = signInScreen()
        // after the integrity notice, the privacy page: its address computes to ""
        auth.navigate(AuthFlow.PRIVACY)
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        assertThrows(IllegalArgumentException::class.java) {
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        shadowOf(app).clearNextStartedActivities()
        // the address and the session key share one key: the page reads the session key as its address, not a web one
        ExternalLinkActivity.startActivity(auth, backend.url("/help"), null, AppView.help, "help-1")
        val page = Robolectric.buildActivity(ExternalLinkActivity::class.java, shadowOf(auth).nextStartedActivity).setup().get()
        assertTrue(page.isFinishing)
        assertNull(shadowOf(page.binding.externalWebView).lastLoadedUrl)

        AccountWebViewActivity.startActivity(auth, backend.url("/account"), "account-1")
        val account = Robolectric.buildActivity(AccountWebViewActivity::class.java, shadowOf(auth).nextStartedActivity).create().get()
        val bridge = shadowOf(account.binding.externalWebView).getJavascriptInterface("") as AccountWebViewActivity.ResponseToastJSBridge
        assertFalse(account.isFinishing)
        bridge.exit()
        assertTrue(account.isFinishing)
    }
}
