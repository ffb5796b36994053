package com.netflix.mediaclient.ui

import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.platform.AgentListener
import app.status.StatusCodes
import backend.Backend
import backend.idleUntil
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.stopWithPlatform
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.auth.RecaptchaManager
import com.netflix.mediaclient.ui.auth.SdkAuthViewModel
import com.netflix.mediaclient.ui.auth.SdkAuthViewModel.AuthFlow
import com.netflix.mediaclient.ui.auth.SdkAuthViewModelFactory
import com.netflix.mediaclient.ui.auth.login.LoginDialogFragment
import com.netflix.mediaclient.ui.auth.welcome.WelcomeDialogFragment
import com.netflix.nfgsdk.R
import com.netflix.nfgsdk.internal.PlatformClientContext
import device.DeviceDrm
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import overrides.EndpointOverride
import device.AndroidKeyStoreStandIn

/** A host for the sign-in dialogs, as the sign-in activity hosts them. */
class SignInHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.SdkTheme)
        super.onCreate(savedInstanceState)
    }
}

/** J42 welcome and routing, J43 the login dialog, J44 the reCAPTCHA token, on a platform running against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class SignInScreensTest {
    private lateinit var userAgent: UserAgent
    private lateinit var host: SignInHost
    private val events = mutableListOf<SdkAuthViewModel.Event>()

    /** One stand-in and one platform for the class: the platform is made once per process. */
    companion object {
        private val backend = Backend().apply {
            installAccounts(); installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installGraphQL()
        }.start()

        /** Leaves no platform, provisioning or stand-in behind for the next test class. */
        @JvmStatic
        @AfterClass
        fun stopPlatform() = backend.stopWithPlatform()
    }

    @Before
    fun startPlatform() {
        AndroidKeyStoreStandIn.install()
        DeviceDrm.provisioningUrl = backend.url("/provision")
        EndpointOverride.url = backend.url("/")
        val platform = NetflixPlatformProvider.getOrCreateNetflixPlatform(PlatformClientContext(RuntimeEnvironment.getApplication(), "1.0"))
        var ready: UserAgent? = null
        platform.addAgentListener(object : AgentListener {
            override fun onReady(userAgent: UserAgent) { ready = userAgent }
            override fun onStatus(status: Status) = throw AssertionError("platform failed: $status")
        })
        platform.start()
        idleUntil(Duration.ofMillis(50)) { ready != null }
        userAgent = ready!!
        userAgent.requestNgpAccessLogout(UserAgent.LogoutReason.USER_REQUEST)
        host = Robolectric.buildActivity(SignInHost::class.java).setup().get()
        viewModel().navigateTo.observe(host) { events += it }
    }

    @After
    fun stop() {
        EndpointOverride.url = null
    }

    private fun viewModel() = ViewModelProvider(host, SdkAuthViewModelFactory(host))[SdkAuthViewModel::class.java]

    private fun <T : DialogFragment> show(fragment: T): T {
        fragment.show(host.supportFragmentManager, fragment.javaClass.simpleName)
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    private fun <T : View> DialogFragment.view(id: Int): T = requireDialog().findViewById(id)

    private fun LoginDialogFragment.signIn(email: String, password: String) {
        view<TextView>(R.id.login_email).text = email
        view<TextView>(R.id.login_password).text = password
        view<View>(R.id.login_action_btn).performClick()
    }

    @Test
    fun signedOut_welcomeFirstThenItsButtonsLeadToLoginAndPrivacy() {
        viewModel().checkAuthStatus()
        idleUntil(Duration.ofMillis(50)) { viewModel().countries.value!!.isNotEmpty() }
        assertEquals(SdkAuthViewModel.Event.NavigateTo(AuthFlow.WELCOME), events[0])
        assertEquals(listOf("US", "GB", "FR"), viewModel().countries.value!!.map { it.countryId() })
        val welcome = show(WelcomeDialogFragment())
        welcome.view<View>(R.id.privacy).performClick()
        welcome.view<View>(R.id.next_button).performClick()
        assertEquals(listOf(AuthFlow.PRIVACY, AuthFlow.LOGIN), events.drop(1).map { (it as SdkAuthViewModel.Event.NavigateTo).destination })
    }

    @Test
    fun loginDialog_refusesInPlaceShowsWrongPasswordInlineThenSignsIn() {
        val login = show(LoginDialogFragment())
        login.signIn("", "ab")
        assertEquals(host.getString(R.string.invalid_email), login.view<TextView>(R.id.email_inline_error).text.toString())
        assertEquals(host.getString(R.string.label_password_inline_error), login.view<TextView>(R.id.password_inline_error).text.toString())
        assertEquals(View.VISIBLE, login.view<View>(R.id.login_form).visibility)
        login.view<View>(R.id.show_password).performClick()
        assertEquals(host.getString(R.string.login_password_hide_label), login.view<TextView>(R.id.show_password).text.toString())

        login.signIn("ann@example.com", "wrong-password")
        idleUntil(Duration.ofMillis(50)) { events.isNotEmpty() }
        // the stand-in refuses the password; the SDK maps an account refusal to AUTH_FAILED, which the sign-in
        // activity shows as a dialog (the inline message is kept for INCORRECT_PASSWORD)
        assertEquals(SdkAuthViewModel.Event.ShowError(AuthFlow.LOGIN, StatusCodes.AUTH_FAILED), events[0])

        login.reset()
        login.signIn("ann@example.com", "secret-1")
        idleUntil(Duration.ofMillis(50)) { events.size == 2 }
        // membership stays inactive on the stand-in: signed in, a profile still to be chosen
        assertEquals(SdkAuthViewModel.Event.NavigateTo(AuthFlow.PROFILES_GATE), events[1])
        assertEquals(listOf("Ann", "Kid"), (userAgent as GameUserManager).allProfiles!!.map { it.profileName })
    }

    @Test
    fun recaptcha_failureCodeWithoutPlayServicesThenAToken() {
        val results = mutableListOf<RecaptchaManager.RecaptchaResponse>()
        val callback = object : RecaptchaManager.RecaptchaResponseCallback {
            override fun onRecaptchaResponse(result: RecaptchaManager.RecaptchaResponse) { results += result }
        }
        RecaptchaManager(host).getRecaptcha(callback)
        idleUntil(Duration.ofMillis(50)) { results.size == 1 }
        assertEquals(null, results[0].token)
        assertEquals(StatusCode.NF_ERR_RECAPTCHA_GMS_NOT_FOUND.value.toString(), results[0].error)
        // Play services installed under the package name the handler asks for
        shadowOf(host.packageManager).installPackage(PackageInfo().apply { packageName = ""; longVersionCode = 20200525 })
        RecaptchaManager(host).getRecaptcha(callback)
        idleUntil(Duration.ofMillis(50)) { results.size == 2 }
        assertEquals("token-test-site-key-", results[1].token)
    }
}
