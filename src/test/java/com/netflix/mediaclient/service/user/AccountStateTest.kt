/*
 * Runs account-state flows against a started SDK. It covers the login configuration and its cache,
 * the SSO token shared through the store API, and how the logout reason decides whether a sign-out
 * is written for other games. The backend is built and started once per test instance. The SDK is
 * started before each test and torn down with the platform after it. The helpers read the store
 * and the login configuration synchronously by waiting for their callbacks.
 */
package com.netflix.mediaclient.service.user

import android.app.Activity
import android.os.Looper
import app.platform.AgentRegistry
import backend.Backend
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
import com.netflix.mediaclient.service.NetflixPlatformImpl
import com.netflix.mediaclient.android.app.Status
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import device.DeviceDrm
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Login configuration, the shared SSO token, logout and shared sign-out, on the started SDK's user agent. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class AccountStateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend()
    /**
     * Kept as a field so tests can change account state on the backend, such as activating a
     * membership.
     */
    private val accounts = backend.installAccounts()
    private lateinit var user: UserAgentImpl
    private lateinit var registry: AgentRegistry

    init {
        // installAccounts has already run in the field initialiser; start() runs only after every
        // other group is installed.
        backend.run { installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installGraphQL(); start() }
    }

    @Before
    fun startSdk() {
        user = backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get()) as UserAgentImpl
        registry = (NetflixGames.instance.platform as NetflixPlatformImpl).agentRegistry
    }

    @After
    fun tearDown() = backend.stopWithPlatform()

    /**
     * blob is returned right after readSsoStore, so this relies on the callback running within
     * that call. The result is null when nothing is stored or the stored blob has no SSO token.
     */
    private fun sharedToken(): NgpStoreApi.NgpSsoStoreBlob? {
        var blob: NgpStoreApi.NgpSsoStoreBlob? = null
        registry.ngpStoreApi.readSsoStore(object : NgpStoreApi.ReadCallback<NgpStoreApi.NgpSsoStoreBlob> {
            override fun onNgpStoreReadDone(value: NgpStoreApi.NgpSsoStoreBlob?) { blob = value }
            override fun isResponseValid(blob: NgpStoreApi.NgpSsoStoreBlob?) = blob?.ssoToken != null
        })
        return blob
    }

    /**
     * Returns the config label on success or the status code on failure, so one assertEquals can
     * check either outcome.
     */
    private fun loginConfig(): Any {
        val results = LinkedBlockingQueue<Any>()
        user.getNgpLoginConfiguration(object : UserAgent.NgpLoginConfigCallback {
            override fun onLoginConfigSuccess(response: NgpLoginConfigurationQuery.Data) { results.add(response.label!!) }
            override fun onLoginConfigFail(res: Status) { results.add(res.statusCode) }
        })
        // Alternates idling the main looper with a 50 ms wait for a callback result, and loops
        // until one arrives.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            results.poll(50, TimeUnit.MILLISECONDS)?.let { return it }
        }
    }

    @Test
    fun loginConfigIsFetchedThenServedFromTheCacheWhenTheServerFails() {
        assertEquals("default", loginConfig())
        // Once the backend is stopped the fetch fails, and the same label must still come from the
        // cached config.
        backend.stop()
        assertEquals("default", loginConfig())
    }

    @Test
    fun ssoTokenIsFetchedForAnActiveMemberSharedThroughTheStoreAndItsStatusChecked() = runBlocking {
        user.signInAnn()
        // Before the membership is activated, no token has been written to the store.
        assertNull(sharedToken())

        // the user agent's own refresher, as its account sync calls it
        val refresher = user.ssoTokenRefresher
        // Activating the membership on the backend is what lets the refresher's read obtain a
        // token and share it.
        accounts.activate("ann@example.com")
        refresher.readSsoStoreOnIo()
        val shared = sharedToken()!!
        // The blob records both the token and the package that wrote it, which here is this app's
        // own package.
        assertEquals("sso-1" to app.packageName, shared.ssoToken to shared.writer)
        // A second read with a token already stored leaves that same token in place.
        refresher.readSsoStoreOnIo()
        assertEquals("sso-1", sharedToken()!!.ssoToken)

        // a token the server does not know fails with a code the SDK matches under hidden names: as computed
        // a plain token error, not one of those that clear the token, so the store keeps it
        refresher.storeSsoToken("sso-9")
        refresher.readSsoStoreOnIo()
        assertEquals("sso-9", sharedToken()!!.ssoToken)
    }

    @Test
    fun aSharedSignOutIsNotPassedOnASignOutSignsTheOtherGamesOut() {
        user.signInAnn()
        // The user is signed in, but without an active membership the state is only
        // PROFILE_PENDING.
        assertEquals(UserAgent.UserState.PROFILE_PENDING, user.userState)
        user.requestNgpAccessLogout(UserAgent.LogoutReason.SHARED_SIGN_OUT)
        assertEquals(UserAgent.UserState.NO_PROFILE, user.userState)
        var blob: NgpStoreApi.LogoutStoreBlob? = null
        val reader = object : NgpStoreApi.ReadCallback<NgpStoreApi.LogoutStoreBlob> {
            override fun onNgpStoreReadDone(value: NgpStoreApi.LogoutStoreBlob?) { blob = value }
            // Any blob counts as valid, so blob stays null only when nothing was written.
            override fun isResponseValid(blob: NgpStoreApi.LogoutStoreBlob?) = blob != null
        }
        registry.ngpStoreApi.readLogoutStore(reader)
        // A shared sign-out came from elsewhere, so it is not written back to the store for other
        // games.
        assertNull(blob)
        user.signInAnn()
        user.requestNgpAccessLogout(UserAgent.LogoutReason.USER_REQUEST)
        registry.ngpStoreApi.readLogoutStore(reader)
        // A user-requested logout writes the logout blob with this package as writer, the same
        // kind of blob UserAgentTest writes as another game.
        assertEquals(app.packageName, blob!!.writer)
    }
}
