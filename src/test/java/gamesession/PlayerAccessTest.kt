/*
 * Starts the SDK against a fully installed Backend before each test and asks its
 * playerAccessSource for a status. Access is OK only while a profile is signed in and the account
 * is active. An inactive account or no sign-in gives DENIED, and a stopped backend gives ERROR.
 */
package gamesession

import android.app.Activity
import backend.Backend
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
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.service.user.UserAgent
import device.DeviceDrm
import gameaccess.AccessStatus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The started SDK's player access check against the stand-in: no access until the test sets the account active. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class PlayerAccessTest {
    private val backend = Backend().apply {
        installAccounts(); installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installGraphQL(); start()
    }
    private lateinit var user: UserAgent

    @Before
    fun startSdk() {
        user = backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    @After
    fun tearDown() = backend.stopWithPlatform()

    /**
     * Each call asks again, so a change made on the backend shows in the next result; runBlocking
     * lets the suspending check run on the test thread.
     */
    private fun check() = runBlocking { NetflixGames.instance.accessApi.playerAccessSource.checkAccess("start").status }

    @Test
    fun accessOnlyOnceTheAccountIsActive() {
        user.signInAnn()
        assertEquals(AccessStatus.PLAYER_ACCESS_DENIED, check())
        backend.setAccountActive("p-ann")
        assertEquals(AccessStatus.PLAYER_ACCESS_OK, check())
        backend.setAccountActive("p-ann", false)
        assertEquals(AccessStatus.PLAYER_ACCESS_DENIED, check())
    }

    @Test
    fun noProfileOrNoServerMeansNoAccess() {
        // Setting the account active before sign-in still gives DENIED, so a signed-in profile is
        // needed as well.
        backend.setAccountActive("p-ann")
        assertEquals(AccessStatus.PLAYER_ACCESS_DENIED, check())
        user.signInAnn()
        backend.stop()
        // With no server the check reports ERROR, which keeps it apart from a refusal.
        assertEquals(AccessStatus.PLAYER_ACCESS_ERROR, check())
    }
}
