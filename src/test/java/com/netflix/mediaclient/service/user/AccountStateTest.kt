package com.netflix.mediaclient.service.user

import android.os.Looper
import app.auth.SignInProcessor
import app.auth.TokenRepository
import app.drm.msl.DataAgent
import app.platform.AgentBase
import app.platform.AgentRegistry
import app.status.StatusCodes
import backend.Backend
import backend.installAccounts
import backend.installGraphQL
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import graphql.SupportConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.norvivia.NetworkClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import reporting.ErrorEventSink
import transport.DeviceIdentity
import transport.StringDecryptor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** J12 login configuration, J14 the shared SSO token, J18 logout and shared sign-out, J19 user state. */
@RunWith(RobolectricTestRunner::class)
class AccountStateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val platformContext = PlatformClientContext(app, "1.0")
    private val backend = Backend()
    private val accounts = backend.installAccounts()
    private val registry = AgentRegistry(platformContext, emptyList()).apply {
        backend.installGraphQL()
        backend.start()
        graphQLRepository = SupportConstants(DeviceIdentity(StringDecryptor(backend.url("/graphql"), NetworkClient(app))), null)
    }

    /** The platform's data agent, as far as the account side reaches the servers through it. */
    private val dataAgent = object : AgentBase(platformContext, emptyList<String>()), DataAgent {
        override val agentName = "data"

        override fun start() = initCompleted(StatusCodes.OK)
    }.also { it.attach(registry) }

    @After
    fun stop() = backend.stop()

    private fun sharedToken(): NgpStoreApi.NgpSsoStoreBlob? {
        var blob: NgpStoreApi.NgpSsoStoreBlob? = null
        registry.ngpStoreApi.readSsoStore(object : NgpStoreApi.ReadCallback<NgpStoreApi.NgpSsoStoreBlob> {
            override fun onNgpStoreReadDone(value: NgpStoreApi.NgpSsoStoreBlob?) { blob = value }
            override fun isResponseValid(blob: NgpStoreApi.NgpSsoStoreBlob?) = blob?.ssoToken != null
        })
        return blob
    }

    private fun loginConfig(fetcher: LoginConfigFetcher): Any {
        val results = LinkedBlockingQueue<Any>()
        fetcher.callbacks += object : UserAgent.NgpLoginConfigCallback {
            override fun onLoginConfigSuccess(response: NgpLoginConfigurationQuery.Data) { results.add(response.label!!) }
            override fun onLoginConfigFail(res: Status) { results.add(res.statusCode) }
        }
        fetcher.fetchLoginConfig()
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            results.poll(50, TimeUnit.MILLISECONDS)?.let { return it }
        }
    }

    @Test
    fun loginConfigIsFetchedThenServedFromTheCacheWhenTheServerFails() {
        assertEquals("default", loginConfig(LoginConfigFetcher(app, dataAgent)))
        backend.stop()
        assertEquals("default", loginConfig(LoginConfigFetcher(app, dataAgent)))
    }

    @Test
    fun ssoTokenIsFetchedForAnActiveMemberSharedThroughTheStoreAndItsStatusChecked() = runBlocking {
        val refresher = SsoTokenRefresher(app, registry)
        SignInProcessor("ann@example.com", null, registry.graphQLRepository, ErrorEventSink()).signIn()
        refresher.readSsoStoreOnIo()
        assertNull(sharedToken())

        accounts.activate("ann@example.com")
        refresher.readSsoStoreOnIo()
        val shared = sharedToken()!!
        assertEquals("sso-1" to app.packageName, shared.ssoToken to shared.writer)
        refresher.readSsoStoreOnIo()
        assertEquals("sso-1", sharedToken()!!.ssoToken)

        // J15: a token the server does not know fails with a code the SDK matches under hidden names, so as
        // computed it is TOKEN_ERROR (not TOKEN_INVALID), and the store keeps the token
        assertEquals(StatusCode.TOKEN_ERROR, TokenRepository(registry.graphQLRepository, "sso-9").fetchStatus().status.statusCode)
        refresher.storeSsoToken("sso-9")
        refresher.readSsoStoreOnIo()
        assertEquals("sso-9", sharedToken()!!.ssoToken)
    }

    @Test
    fun userStateFollowsTheProfileAndLogoutSignsTheOtherGamesOut() {
        val manager = UserAccountManager(platformContext, android.os.Handler(Looper.getMainLooper()), registry, Dispatchers.Unconfined)
        assertEquals(UserAgent.UserState.NO_PROFILE, manager.getUserState())
        val ann = UserProfile("p-ann", "Ann", null, "en", false, null, null, null, null)
        val kid = UserProfile("p-kid", "Kid", null, "fr", true, null, null, "gamer-kid", "access-kid")
        manager.profiles = mutableListOf(ann, kid)

        manager.activateProfile("p-ann", SyncMode.ACCOUNT_SYNC)
        assertEquals(UserAgent.UserState.PROFILE_PENDING, manager.getUserState())
        manager.activateProfile("p-kid", SyncMode.RESTORE)
        assertEquals(UserAgent.UserState.PROFILE_PENDING, manager.getUserState())
        manager.switchProfile(kid, "p-kid")
        assertEquals(UserAgent.UserState.LOGGED_IN, manager.getUserState())

        manager.logout(UserAgent.LogoutReason.SHARED_SIGN_OUT)
        assertEquals(UserAgent.UserState.NO_PROFILE, manager.getUserState())
        var blob: NgpStoreApi.LogoutStoreBlob? = null
        val reader = object : NgpStoreApi.ReadCallback<NgpStoreApi.LogoutStoreBlob> {
            override fun onNgpStoreReadDone(value: NgpStoreApi.LogoutStoreBlob?) { blob = value }
            override fun isResponseValid(blob: NgpStoreApi.LogoutStoreBlob?) = blob != null
        }
        registry.ngpStoreApi.readLogoutStore(reader)
        assertNull(blob)
        manager.logout(UserAgent.LogoutReason.USER_REQUEST)
        registry.ngpStoreApi.readLogoutStore(reader)
        assertEquals(app.packageName, blob!!.writer)
    }
}
