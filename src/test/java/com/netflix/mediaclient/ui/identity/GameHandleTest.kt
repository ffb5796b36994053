/*
 * Tests IdentityActivity, opened through startIdentityCreationActivity from a signed-in game
 * activity. Field initializers install the routes and keep what installHandles returns as taken,
 * then install GraphQL and start the backend. The test types into the handle field and reads the
 * helper text, the loading view and the save button's enabled state as each input settles.
 */
package com.netflix.mediaclient.ui.identity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import backend.idleUntil
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installHandles
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.signInAnn
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.cl.model.AppView
import com.netflix.nfgsdk.R
import device.DeviceDrm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The game handle screen as the menu opens it: too short and bad characters refused in place, a taken
 * handle refused by the server, the server's suggestion accepted and saved; the screen returns RESULT_OK.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class GameHandleTest {
    private val backend = Backend()
    private val accounts = backend.installAccounts()
    /**
     * installHandles is the last call in run, so taken holds its return value: the handles the
     * server treats as taken, which the saved handle later joins.
     */
    private val taken = backend.run { installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installHandles() }
        .also { backend.installGraphQL(); backend.start() }

    @After
    fun tearDown() {
        backend.stopWithPlatform()
    }

    @Test
    fun handleRefusedInPlaceThenSuggestedOneSaved() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        backend.startSdk(game).signInAnn()

        // The intent is only recorded on the game activity; the next line builds the screen from
        // it.
        IdentityActivity.startIdentityCreationActivity(game, true, AppView.netflixGameMenu, "key")
        val screen = Robolectric.buildActivity(IdentityActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val input = screen.findViewById<EditText>(R.id.handle_input_field)
        val helper = screen.findViewById<TextView>(R.id.handle_helper_text)
        val save = screen.findViewById<Button>(R.id.handle_creation_button)
        // The screen first fills the field with a suggested handle and enables save once that
        // handle is confirmed.
        idleUntil { input.text.toString() == "Player_2" && save.isEnabled }
        assertEquals(screen.getString(R.string.handle_available_text), helper.text.toString())

        input.setText("ab")
        // Two characters fail the length check at once, without idling the looper. The message's
        // argument is the minimum length, 3.
        assertEquals(screen.getString(R.string.handle_error_dialog_message_short, 3), helper.text.toString())
        input.setText("bad name!")
        // The space and exclamation mark fail the character check, again synchronously.
        assertEquals(screen.getString(R.string.handle_error_invalid_character), helper.text.toString())
        // a valid handle cleared within the second of its check: no loading indicator comes up after it
        input.setText("ann_next")
        input.setText("")
        // Idling two seconds gives any delayed check time to run before the loading view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading_view).visibility)
        input.setText("ann_PLAYS")
        // The server's reply sets the helper text, so waiting for any text means waiting for that
        // reply.
        idleUntil { helper.text.isNotEmpty() }
        assertEquals("That handle is already taken", helper.text.toString())
        // A taken handle leaves save disabled.
        assertTrue(!save.isEnabled)

        input.setText("Player_2")
        idleUntil { save.isEnabled }
        save.performClick()
        idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Saving adds the handle to the server's taken set.
        assertTrue("Player_2" in taken)
    }
}
