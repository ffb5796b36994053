package com.netflix.mediaclient.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.status.StatusCodes
import backend.Backend
import backend.idleUntil
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.cl.model.AppView
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.api.ProfileGateReason
import com.netflix.mediaclient.ui.auth.RecaptchaManager
import com.netflix.mediaclient.ui.auth.RecaptchaRequestHandler
import com.netflix.mediaclient.ui.auth.SdkAuthActivity
import com.netflix.mediaclient.ui.auth.SdkAuthViewModel
import com.netflix.mediaclient.ui.auth.SdkAuthViewModel.AuthFlow
import com.netflix.mediaclient.ui.auth.SdkAuthViewModelFactory
import com.netflix.mediaclient.ui.auth.login.LoginDialogFragment
import com.netflix.mediaclient.ui.auth.welcome.WelcomeDialogFragment
import com.netflix.nfgsdk.R
import device.DeviceDrm
import impl.SdkComponentImpl
import java.time.Duration
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Welcome and routing, the login dialog, the reCAPTCHA token, on the SDK's sign-in screen against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class SignInScreensTest {
    private val backend = Backend().apply {
        installAccounts(); installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installGraphQL()
    }.start()
    private lateinit var userAgent: UserAgent
    private lateinit var host: SdkAuthActivity
    private val events = mutableListOf<SdkAuthViewModel.Event>()

    /**
     * The game starts the SDK and asks for the profile gate: the sign-in screen opens (the sign-in call's own
     * intent is refused, see ErrorAndWebScreensTest) and, the player being signed out, goes to its welcome.
     */
    @Before
    fun openSignInScreen() {
        userAgent = backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get(), Duration.ofMillis(50))
        MainScope().launch(start = CoroutineStart.UNDISPATCHED) { NetflixGames.instance.uiApi.completeShowProfileGateFlow(ProfileGateReason.unknown) }
        host = Robolectric.buildActivity(SdkAuthActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        viewModel().navigateTo.observe(host) { events += it }
        idleUntil(Duration.ofMillis(50)) { events.isNotEmpty() }
    }

    @After
    fun tearDown() = backend.stopWithPlatform()

    private fun viewModel() = ViewModelProvider(host, SdkAuthViewModelFactory(host))[SdkAuthViewModel::class.java]

    /** The dialog fragment the screen shows now. */
    private inline fun <reified T : DialogFragment> shown(): T = host.supportFragmentManager.fragments.filterIsInstance<T>().single()

    /** Taps the OK of the notice dialog the screen shows now. */
    private fun acknowledge() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : View> DialogFragment.view(id: Int): T = requireDialog().findViewById(id)

    private fun LoginDialogFragment.signIn(email: String, password: String) {
        view<TextView>(R.id.login_email).text = email
        view<TextView>(R.id.login_password).text = password
        view<View>(R.id.login_action_btn).performClick()
    }

    @Test
    fun signedOut_welcomeAfterTheNoticesThenItsButtonsLeadToLoginAndPrivacy() {
        idleUntil(Duration.ofMillis(50)) { viewModel().countries.value.orEmpty().isNotEmpty() }
        assertEquals(listOf(SdkAuthViewModel.Event.NavigateTo(AuthFlow.WELCOME)), events)
        assertEquals(listOf("US", "GB", "FR"), viewModel().countries.value!!.map { it.countryId() })
        // the integrity notice (its text hidden) and, on a device found short of the requirements, the device notice; then the welcome
        while (host.supportFragmentManager.fragments.none { it is WelcomeDialogFragment }) acknowledge()
        val welcome = shown<WelcomeDialogFragment>()
        welcome.view<View>(R.id.next_button).performClick()
        // the privacy page's address computes to "": the screen refuses to open it
        assertThrows(IllegalArgumentException::class.java) { welcome.view<View>(R.id.privacy).performClick() }
        assertEquals(listOf(AuthFlow.WELCOME, AuthFlow.LOGIN), events.map { (it as SdkAuthViewModel.Event.NavigateTo).destination })
    }

    @Test
    fun loginDialog_refusesInPlaceShowsWrongPasswordInlineThenSignsIn() {
        events.clear()
        host.showLoginDialog()
        shadowOf(Looper.getMainLooper()).idle()
        val login = shown<LoginDialogFragment>()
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
        assertEquals(listOf("Ann", "Kid", "Dee"), (userAgent as GameUserManager).allProfiles!!.map { it.profileName })

        // the login screen's presentation session ends when its dialog goes
        val session = System.identityHashCode(host) to AppView.login
        assertTrue(session in SdkComponentImpl.instance.sessionLogger!!.openSessions)
        login.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(session in SdkComponentImpl.instance.sessionLogger!!.openSessions)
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
        shadowOf(host.packageManager).installPackage(PackageInfo().apply { packageName = ""; longVersionCode = RecaptchaRequestHandler.MIN_RECAPTCHA_V3_VERSION.toLong() })
        RecaptchaManager(host).getRecaptcha(callback)
        idleUntil(Duration.ofMillis(50)) { results.size == 2 }
        assertEquals("token-test-site-key-", results[1].token)
    }
}
