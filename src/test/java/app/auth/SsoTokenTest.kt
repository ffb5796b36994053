/*
 * Signs in through SignInProcessor over the GraphQL repository held by the started SDK's agent
 * registry, against a backend with accounts, MSL, Widevine, game access, telemetry and GraphQL
 * handlers. The backend is built and started as a field, so each test instance gets its own, and
 * tearDown stops it together with the platform. The test first starts the SDK with a Robolectric
 * activity, since the registry exists only after that. It then makes three sign-ins, checks each
 * status, and for the accepted one checks the profiles and PINs returned.
 */
package app.auth

import android.app.Activity
import backend.Backend
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.NetflixPlatformImpl
import device.DeviceDrm
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import reporting.ErrorEventSink

/** The SSO sign-in, over the GraphQL repository of the started SDK (nothing in the SDK makes a SignInProcessor). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class SsoTokenTest {
    private val backend = Backend().apply {
        installAccounts(); installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installGraphQL(); start()
    }

    @After
    fun tearDown() = backend.stopWithPlatform()

    @Test
    fun ssoSignInRefusesUnknownAccountsAndWrongPasswords() = runBlocking {
        backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get())
        val repository = (NetflixGames.instance.platform as NetflixPlatformImpl).agentRegistry.graphQLRepository
        // Each call builds its own processor with a new error sink, so the three attempts share
        // only the repository.
        suspend fun signIn(email: String, password: String?) = SignInProcessor(email, password, repository, ErrorEventSink()).signIn()
        // A null password is passed here and for the accepted sign-in below, so this refusal rests
        // on the address alone.
        assertEquals(StatusCode.A, signIn("bob@example.com", null).status.statusCode)
        assertEquals(StatusCode.B, signIn("ann@example.com", "wrong").status.statusCode)
        val accepted = signIn("ann@example.com", null)
        assertEquals(StatusCode.OK, accepted.status.statusCode)
        assertEquals(listOf("p-ann", "p-kid", "p-dee"), accepted.accountData!!.profiles!!.map { it.profileGuid })
        assertEquals(mapOf("p-kid" to "4321"), accepted.accountData!!.pins)
    }
}
