package gamesession

import backend.Backend
import backend.installGameAccess
import backend.installGraphQL
import backend.setAccountActive
import gameaccess.AccessApiImpl
import gameaccess.AccessStatus
import gameaccess.PlayerAccess
import graphql.SupportConstants
import kotlinx.coroutines.runBlocking
import net.norvivia.NetworkClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import transport.DeviceIdentity
import transport.StringDecryptor

/** J35: the player access check against the stand-in: no access until the test sets the account active. */
@RunWith(RobolectricTestRunner::class)
class PlayerAccessTest {
    private val backend = Backend().apply { installGameAccess(); installGraphQL() }.start()
    private var profile: String? = "profile-1"
    private val repository =
        SupportConstants(DeviceIdentity(StringDecryptor(backend.url("/graphql"), NetworkClient(RuntimeEnvironment.getApplication()))), null)
    private val api = AccessApiImpl(PlayerAccess(repository) { profile })

    @After
    fun stop() = backend.stop()

    private fun check() = runBlocking { (api.playerAccessSource as PlayerAccess).checkAccess("start").status }

    @Test
    fun accessOnlyOnceTheAccountIsActive() {
        assertEquals(AccessStatus.PLAYER_ACCESS_DENIED, check())
        backend.setAccountActive("profile-1")
        assertEquals(AccessStatus.PLAYER_ACCESS_OK, check())
        backend.setAccountActive("profile-1", false)
        assertEquals(AccessStatus.PLAYER_ACCESS_DENIED, check())
    }

    @Test
    fun noProfileOrNoServerMeansNoAccess() {
        backend.setAccountActive("profile-1")
        profile = null
        assertEquals(AccessStatus.PLAYER_ACCESS_DENIED, check())
        profile = "profile-1"
        backend.stop()
        assertEquals(AccessStatus.PLAYER_ACCESS_ERROR, check())
    }
}
