/*
 * Drives the SDK from a host activity: onCreate starts the SDK with this activity as its listener,
 * and the SDK answers through either onReady or onStatus. On ready, a main-thread coroutine makes
 * the SDK calls in a fixed order through call, which waits at most 5 s for each and prints the
 * outcome through report. done is the signal shared with whoever waits on this activity: it
 * completes after the last call, or at once when start fails.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import app.platform.AgentListener
import app.status.StatusCodes
import com.netflix.games.NetflixGames
import com.netflix.games.player.access.Location
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.service.user.LoginParams
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.api.ProfileGateReason
import com.netflix.mediaclient.ui.menu.MenuSettingType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A game hosting the SDK: it starts the SDK and, once the platform is ready, makes the SDK's public calls
 * one after another, printing each call and what came back (or that none came within 5 s). [done] completes after the last one.
 */
class ExampleGameActivity : Activity(), AgentListener {
    /**
     * The run loop in ExampleRun polls isCompleted to know when to stop opening the screens the
     * calls start.
     */
    val done = CompletableDeferred<Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Example game" })
        // The SDK later calls back onReady or onStatus on this activity, which is why it is passed
        // as the listener.
        NetflixGames.start(this, "example-1.0", this)
    }

    override fun onReady(userAgent: UserAgent) {
        report("NetflixGames.start", "ready, user state ${userAgent.userState}")
        // Calls run on the main dispatcher, and each one suspends until it answers or times out
        // before the next starts.
        MainScope().launch { makeCalls(userAgent) }
    }

    override fun onStatus(status: Status) {
        report("NetflixGames.start", "failed with ${status.statusCode}")
        // Without this, a failed start would leave done open, and a waiter would run on until its
        // own deadline.
        done.complete(Unit)
    }

    private suspend fun makeCalls(userAgent: UserAgent) {
        val sdk = NetflixGames.instance
        val ui = sdk.uiApi
        call("gamePlaySessionId") { NetflixPlatformProvider.gamePlaySessionId }
        call("accessApi.checkAccess") { sdk.accessApi.playerAccessSource.checkAccess("example").status }
        call("showNetflixMenuButton") { ui.showNetflixMenuButton(userAgent, this, Location.TopRight).isSuccess }
        call("completeLoginPasswordUIFlow") { ui.completeLoginPasswordUIFlow() }
        // If the agent is not a GameUserManager, the cast throws inside call and is printed as a
        // failure instead of stopping the later calls.
        call("loginUser") { (userAgent as GameUserManager).loginUser(LoginParams("ann@example.com", "secret-1", null, null, true, 0, null, null, null)) }
        call("completeShowProfileGateFlow") { ui.completeShowProfileGateFlow(ProfileGateReason.unknown) }
        call("completeShowHomeMenuFlow") { ui.completeShowHomeMenuFlow(this, MenuSettingType.DISCOVERY) }
        // Same flow as the line above but with the other menu setting type, so both settings are
        // exercised.
        call("completeShowHomeMenuFlow discovery") { ui.completeShowHomeMenuFlow(this, MenuSettingType.DISCOVERY_HOME_POST_PLAY) }
        call("completeShowAchievementsPanelFlow") { ui.completeShowAchievementsPanelFlow() }
        call("completeErrorActivityForStatusFlow") { ui.completeErrorActivityForStatusFlow(StatusCodes.NOT_LOGGED_IN) }
        call("hideNetflixMenuButton") { ui.hideNetflixMenuButton(this).isSuccess }
        done.complete(Unit)
    }

    /**
     * Trace: a block returning true prints "name -> true"; one that throws prints "threw" with the
     * exception; a timeout gives null from withTimeoutOrNull and prints the no-answer text, as
     * does a block that itself returns null.
     */
    private suspend fun call(name: String, block: suspend () -> Any?) =
        report(name, runCatching { withTimeoutOrNull(5_000) { block() } ?: "no answer within 5 s" }.fold({ "$it" }, { "threw $it" }))

    /**
     * Every line carries the [example] prefix, so the run's output can be picked out of the test
     * log.
     */
    private fun report(name: String, result: String) = println("[example] $name -> $result")
}
