package app.auth

import backend.Backend
import backend.installAccounts
import backend.installGraphQL
import com.netflix.mediaclient.StatusCode
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import graphql.SupportConstants
import kotlinx.coroutines.runBlocking
import net.norvivia.NetworkClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import reporting.ErrorEventSink
import transport.DeviceIdentity
import transport.StringDecryptor

@RunWith(RobolectricTestRunner::class)
class SsoTokenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend()
    private val accounts = backend.installAccounts()
    private val repository = backend.run {
        installGraphQL()
        start()
        SupportConstants(DeviceIdentity(StringDecryptor(url("/graphql"), NetworkClient(app))), null)
    }

    @After
    fun stop() = backend.stop()

    private suspend fun signIn(email: String, password: String?) =
        SignInProcessor(email, password, repository, ErrorEventSink()).signIn()

    @Test
    fun ssoSignInRefusesUnknownAccountsAndWrongPasswords() = runBlocking {
        assertEquals(StatusCode.A, signIn("bob@example.com", null).status.statusCode)
        assertEquals(StatusCode.B, signIn("ann@example.com", "wrong").status.statusCode)
        val accepted = signIn("ann@example.com", null)
        assertEquals(StatusCode.OK, accepted.status.statusCode)
        assertEquals(listOf("p-ann", "p-kid"), accepted.accountData!!.profiles!!.map { it.profileGuid })
        assertEquals(mapOf("p-kid" to "4321"), accepted.accountData!!.pins)
    }

    @Test
    fun sharedTokenNeedsMembershipAndIsReadBackThroughTheStore() = runBlocking {
        signIn("ann@example.com", null)
        val refused = TokenFetcher(repository).fetchToken()
        assertEquals(StatusCode.TOKEN_FETCH_ERROR, refused.status.statusCode)
        assertNull(accepted(signIn("ann@example.com", null)).profiles!![0].gamerAccessToken)

        accounts.activate("ann@example.com")
        val fetched = TokenFetcher(repository).fetchToken()
        NgpStoreApi(app).writeSsoStore(NgpStoreApi.NgpSsoStoreBlob().apply {
            ssoToken = fetched.token
            creationTimeInMs = 1
            writer = "game-a"
        })
        var shared: NgpStoreApi.NgpSsoStoreBlob? = null
        NgpStoreApi(app).readSsoStore(object : NgpStoreApi.ReadCallback<NgpStoreApi.NgpSsoStoreBlob> {
            override fun onNgpStoreReadDone(value: NgpStoreApi.NgpSsoStoreBlob?) { shared = value }
            override fun isResponseValid(blob: NgpStoreApi.NgpSsoStoreBlob?) = blob?.ssoToken != null
        })
        assertEquals("game-a", shared!!.writer)

        val ready = TokenRepository(repository, shared!!.ssoToken!!).fetchStatus()
        assertEquals(StatusCode.OK to fetched.token, ready.status.statusCode to ready.token)
        // An unknown token's failure code is not one of the decoder's keys: a plain token error.
        assertEquals(StatusCode.TOKEN_ERROR, TokenRepository(repository, "forged").fetchStatus().status.statusCode)
    }

    private fun accepted(result: AccountResult) = result.accountData!!
}
