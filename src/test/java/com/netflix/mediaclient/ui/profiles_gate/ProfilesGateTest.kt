/*
 * Tests the profile gate. openGate signs in a member and launches completeShowProfileGateFlow
 * undispatched, so the auth intent is recorded at once. It then builds SdkAuthActivity from the
 * application's started intent and ProfilesGateActivity from the intent the auth screen starts.
 * Profiles are found by displayed name among the ProfileView children of constraintLayoutRoot. The
 * last test uses SdkAuthRepository directly, collecting its signed-in flow across a profile
 * refresh.
 */
package com.netflix.mediaclient.ui.profiles_gate

import android.app.Activity
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import backend.idleUntil
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.signInAnn
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.api.ProfileGateReason
import com.netflix.mediaclient.ui.auth.SdkAuthActivity
import com.netflix.mediaclient.ui.auth.SdkAuthRepository
import com.netflix.mediaclient.ui.profiles_gate.pin.ProfilePinDialogFragment
import com.netflix.nfgsdk.R
import device.DeviceDrm
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The profiles gate from SdkUiApi.completeShowProfileGateFlow; a PIN-locked profile; the signed-in state. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class ProfilesGateTest {
    private val backend = Backend()
    private val accounts = backend.installAccounts()

    init {
        backend.run { installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installGraphQL(); start() }
    }

    @After
    fun tearDown() {
        backend.stopWithPlatform()
    }

    /** Starts the SDK signed in as Ann (an active member) and opens the gate as the game asks for it. */
    private fun openGate(): Pair<UserAgent, ProfilesGateActivity> {
        // The member is activated before the SDK is started and signs in.
        accounts.activate("ann@example.com")
        val agent = backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get())
        agent.signInAnn()
        // UNDISPATCHED runs the flow on this thread up to its first suspension, so its start
        // intent is recorded before the next line reads it.
        MainScope().launch(start = CoroutineStart.UNDISPATCHED) { NetflixGames.instance.uiApi.completeShowProfileGateFlow(ProfileGateReason.unknown) }
        // SdkAuthActivity's intent is read from the application's shadow, not from an activity.
        val auth = Robolectric.buildActivity(SdkAuthActivity::class.java, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        // The gate is the activity that the auth screen starts in turn.
        val gate = Robolectric.buildActivity(ProfilesGateActivity::class.java, shadowOf(auth).nextStartedActivity).setup().get()
        return agent to gate
    }

    /** A gate flow that the game cancels while its screen is up leaves the gate free for the next call. */
    @Test
    fun gateCalledAgainAfterACancelledFlowOpensAgain() {
        backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get()).signInAnn()
        val app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        fun gate() = MainScope().launch(start = CoroutineStart.UNDISPATCHED) { NetflixGames.instance.uiApi.completeShowProfileGateFlow(ProfileGateReason.unknown) }
        // Cancels the first flow right after it has launched the auth screen.
        gate().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        // The cancelled call still started SdkAuthActivity.
        assertEquals(SdkAuthActivity::class.java.name, app.nextStartedActivity.component!!.className)
        gate()
        // The safe calls give null if no intent was started, so a missing launch fails in the
        // assertion instead of throwing.
        assertEquals(SdkAuthActivity::class.java.name, app.nextStartedActivity?.component?.className)
    }

    /**
     * Only direct children of the root are searched; first throws NoSuchElementException if no
     * profile has that name.
     */
    private fun profile(gate: ProfilesGateActivity, name: String) =
        gate.findViewById<android.view.ViewGroup>(R.id.constraintLayoutRoot).let { root ->
            (0 until root.childCount).map(root::getChildAt).filterIsInstance<ProfileView>().first { it.profileName.text == name }
        }

    @Test
    fun gateListsTheProfilesAndATapSelectsOne() {
        val (agent, gate) = openGate()
        // The root becomes visible once the profiles have loaded.
        idleUntil { gate.findViewById<android.view.View>(R.id.constraintLayoutRoot).visibility == android.view.View.VISIBLE }
        // The locked profile's card shows its pin lock icon.
        assertEquals(android.view.View.VISIBLE, profile(gate, "Kid").pinLock.visibility)
        profile(gate, "Dee").performClick()
        idleUntil { gate.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(gate).resultCode)
        // Selecting a profile switches the agent's current profile to that profile's GUID.
        assertEquals("p-dee", agent.getCurrentProfileGuid())
    }

    /**
     * A wrong PIN for Kid is refused in the dialog, which then fails asking for the keyboard (the input
     * service's name is hidden, so none is found; the screen gets no further result), and the right PIN selects
     * Kid. The forgot-PIN link's page has a hidden action and address, which no activity takes.
     */
    @Test
    fun pinLockedProfileNeedsItsPin() {
        val (agent, gate) = openGate()
        idleUntil { gate.findViewById<android.view.View>(R.id.constraintLayoutRoot).visibility == android.view.View.VISIBLE }
        profile(gate, "Kid").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A tap on a locked profile shows ProfilePinDialogFragment instead of selecting it;
        // single() requires exactly one dialog.
        val dialog = gate.supportFragmentManager.fragments.filterIsInstance<ProfilePinDialogFragment>().single()
        val pin = dialog.requireView().findViewById<EditText>(R.id.pin_input)
        // Sets the code and sends the IME done action, which submits it.
        fun enter(code: String) = pin.run { setText(code); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        dialog.requireView().findViewById<android.view.View>(R.id.pin_forgot).performClick()
        // The forgot link's click leaves no started intent on the gate.
        assertNull(shadowOf(gate).nextStartedActivity)

        var crash: Throwable? = null
        val handlerBefore = Thread.currentThread().uncaughtExceptionHandler
        // The failure after a wrong PIN happens while the looper runs, so a temporary handler
        // records it for idleUntil to see.
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crash = e }
        enter("1111")
        idleUntil { crash != null }
        Thread.currentThread().uncaughtExceptionHandler = handlerBefore
        assertTrue(crash is NullPointerException)
        // The dialog shows the PIN error text, and the current profile is unchanged.
        assertEquals(gate.getString(R.string.label_pin_error), dialog.requireView().findViewById<TextView>(R.id.pin_message).text.toString())
        assertEquals("p-ann", agent.getCurrentProfileGuid())

        // The same dialog accepts the right code after the failed attempt.
        enter("4321")
        idleUntil { agent.getCurrentProfileGuid() == "p-kid" }
        assertEquals("p-kid", agent.getCurrentProfileGuid())
    }

    /** The sign-in screens' signed-in state is sent again after each profile refresh that the user manager reports. */
    @Test
    fun signedInStateFollowsAProfileRefresh() {
        backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get()).signInAnn()
        val repository = SdkAuthRepository()
        val states = java.util.concurrent.CopyOnWriteArrayList<Boolean>()
        // take(2) ends collection after two values, and toList appends each value to states as it
        // arrives.
        MainScope().launch { repository.loggedInStatusFlow().take(2).toList(states) }
        // The first value arrives before the member is activated.
        idleUntil { states.size == 1 }
        accounts.activate("ann@example.com")
        // runBlocking waits on the test thread until refreshProfiles returns.
        runBlocking { repository.refreshProfiles() }
        idleUntil { states.size == 2 }
        // The state is false before activation and true after activation and the refresh.
        assertEquals(listOf(false, true), states)
    }
}
