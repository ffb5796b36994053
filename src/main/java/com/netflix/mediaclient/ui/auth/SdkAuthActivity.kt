/*
 * Drives the SDK sign-in screen: on creation it restores whether the profile gate is up, acts on a
 * profile-gate reason passed in the intent, builds SdkAuthViewModel, asks it to check auth status
 * and then reacts to its navigateTo events. NavigateTo events go through navigate, which first
 * runs checkServiceAgreementThen and only then opens the welcome or login dialog, the profile gate
 * activity or the privacy page. ShowError events go to showErrorDialog, and FinishWithSuccess
 * closes the activity. The profileGateShowing flag is shared by showProfileGate,
 * onSaveInstanceState and onActivityResult, so the gate is launched at most once until its result
 * comes back.
 */
package com.netflix.mediaclient.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.netflix.cl.model.AppView
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.ui.NetflixActivitySessionKeyGenerator
import com.netflix.mediaclient.ui.NetflixActivityStateManager
import com.netflix.mediaclient.ui.SdkBaseActivity
import com.netflix.mediaclient.ui.api.ProfileGateReason
import com.netflix.mediaclient.ui.auth.SdkAuthViewModel.AuthFlow
import com.netflix.mediaclient.ui.auth.login.LoginDialogFragment
import com.netflix.mediaclient.ui.auth.welcome.WelcomeDialogFragment
import com.netflix.mediaclient.ui.profiles_gate.ProfilesGateActivity
import com.netflix.mediaclient.ui.web_view.ExternalLinkActivity
import com.netflix.mediaclient.util.IntentUtils
import com.netflix.mediaclient.util.SignatureVerifier
import com.netflix.nfgsdk.R
import component.SdkComponent
import impl.SdkComponentImpl
import kotlinx.coroutines.launch
import platform.PlatformContextHolder
import com.netflix.mediaclient.StatusCode
import tracking.endSession
import tracking.startSession

/**
 * Activity that handles the initial SDK authentication flow.
 */
class SdkAuthActivity : SdkBaseActivity() {
    /**
     * Created in onCreate from SdkAuthViewModelFactory; being lateinit, any read before that
     * throws.
     */
    private lateinit var viewModel: SdkAuthViewModel

    /**
     * True from launching ProfilesGateActivity until its result arrives in onActivityResult; saved
     * and restored across recreation so a recreated activity does not launch a second gate.
     */
    private var profileGateShowing = false

    override val netflixActivityName = NetflixActivityStateManager.NetflixActivityName.SdkAuthActivity

    override val netflixActivityResult: NetflixActivityResult = NetflixActivityResult.EndUiFlow
    override val uiScreen: AppView = AppView.nmLanding

    /**
     * A running instance that receives a new intent handles the profile-gate extra here the same
     * way onCreate does; showProfileGate ignores it while a gate is already showing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // check if we were asked to show the profile gate
        val reasonStr = intent.getStringExtra(RecaptchaManager.decode(""))
        if (reasonStr != null) {
            // The extra holds a reason name, as startSdkAuthActivityForProfileGate writes
            // reason.name; valueOf turns it back into the reason.
            val reason = ProfileGateReason.valueOf(reasonStr)
            showProfileGate(reason)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before the intent is checked so that, after recreation with the gate still
        // open, showProfileGate sees true and does not start a second ProfilesGateActivity; with
        // no saved state the flag starts false.
        profileGateShowing = savedInstanceState?.getBoolean(RecaptchaManager.decode("")) ?: false
        log(RecaptchaManager.decode("") + profileGateShowing)

        intent.run {
            // check if we were asked to show the profile gate
            val reasonStr = getStringExtra(RecaptchaManager.decode(""))
            if (reasonStr != null) {
                val reason = ProfileGateReason.valueOf(reasonStr)
                showProfileGate(reason)
            }
        }

        // Going through ViewModelProvider keeps the same SdkAuthViewModel across configuration
        // changes, so checkAuthStatus runs again on the retained instance rather than on a new
        // one.
        viewModel = ViewModelProvider(this, SdkAuthViewModelFactory(this))[
            SdkAuthViewModel::class.java
        ]

        viewModel.checkAuthStatus()

        viewModel.navigateTo.observe(this) { event ->
            log(RecaptchaManager.decode("") + event)
            // Each event kind maps to exactly one handler: navigation, the error path, or
            // finishing.
            when (event) {
                is SdkAuthViewModel.Event.NavigateTo -> navigate(event.destination)
                is SdkAuthViewModel.Event.ShowError -> showErrorDialog(event)
                SdkAuthViewModel.Event.FinishWithSuccess -> {
                    log(RecaptchaManager.decode(""))
                    finish()
                }
            }
        }

        // Keeps a touch outside the window from closing the activity, matching the non-cancelable
        // dialogs shown on top of it.
        setFinishOnTouchOutside(false)
    }

    private fun showErrorDialog(error: SdkAuthViewModel.Event.ShowError) {
        log(RecaptchaManager.decode("") + error.destination + RecaptchaManager.decode("") + error.status)
        // Only LOGIN errors keep the activity open; any other destination finishes it.
        when (error.destination) {
            AuthFlow.LOGIN -> {
                // An APP_UPDATE_REQUIRED status skips the login dialog; the call runs in
                // lifecycleScope, so it is cancelled if the activity is destroyed first, and it
                // does nothing when PlatformContextHolder has no context or no sdkUiApi.
                if (error.status.statusCode == StatusCode.APP_UPDATE_REQUIRED) {
                    Log.d(RecaptchaManager.decode(""), RecaptchaManager.decode(""))
                    // hand the app-update-required case over to the SDK UI API
                    lifecycleScope.launch {
                        PlatformContextHolder.get()?.sdkUiApi()?.completeOnAppUpdateRequiredFlow()
                    }
                } else {
                    // Any other login status shows or resets the login dialog before handleErrors
                    // reports the status, so the user can retry.
                    showLoginDialog()
                    handleErrors(error.status)
                }
            }
            else -> finish()
        }
    }

    /**
     * These lifecycle overrides only add a debug log before delegating to the base class.
     */
    override fun onDestroy() {
        log(RecaptchaManager.decode(""))
        super.onDestroy()
    }

    override fun onPause() {
        log(RecaptchaManager.decode(""))
        super.onPause()
    }

    override fun onResume() {
        log(RecaptchaManager.decode(""))
        super.onResume()
    }

    /** Shows the welcome dialog if the device meets the requirements, otherwise explains that it does not. */
    fun checkDeviceRequirements() {
        // Requirements fail when the device type matches the decoded value or total memory is
        // under the fixed limit; for example a totalMemory of 1,000,000,000 is below
        // 1,572,864,000, so the notice is shown and its OK action still leads to the welcome
        // dialog, whereas 2,000,000,000 goes straight to it.
        if (RecaptchaManager.decode("") == IntentUtils.deviceType ||
                IntentUtils.totalMemory < 1572864000L) {
            displayServiceAgentDialog(getString(R.string.ngp_device_requirements_not_met_title),
                    getString(R.string.npg_device_requirements_not_met_message),
                    getString(R.string.label_ok), Runnable {
                showWelcomeDialog()
            }, true)
        } else {
            showWelcomeDialog()
        }
    }

    /** Display profile gate. If it is already displayed, will do nothing. */
    fun showProfileGate(reason: ProfileGateReason) {
        // Guards against launching the gate twice, e.g. when both onCreate and onNewIntent carry a
        // reason, or navigate asks for it while it is open.
        if (profileGateShowing) {
            log(RecaptchaManager.decode(""))
            return
        } else {
            log(RecaptchaManager.decode(""))
        }
        // Set before launching so any request arriving before onActivityResult is ignored.
        profileGateShowing = true
        ProfilesGateActivity.startProfilesGatesActivityForResult(
                this,
                reason,
                NetflixActivitySessionKeyGenerator.generate(RecaptchaManager.decode(""))
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(RecaptchaManager.decode(""), profileGateShowing)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the profile gate's result is handled: its return always clears the flag so the gate
        // can be shown again, and only RESULT_OK ends this flow; any other result leaves the
        // activity open.
        if (requestCode == ProfilesGateActivity.REQUEST_CODE) {
            profileGateShowing = false
            if (resultCode == RESULT_OK) {
                finish()
            }
        }
    }

    /** Navigate to a new screen from [AuthFlow] destination. */
    fun navigate(destination: AuthFlow) {
        log(RecaptchaManager.decode("") + destination)

        // Every destination, including unhandled ones, waits for checkServiceAgreementThen, so
        // nothing is shown until the notice is dismissed when one is needed.
        checkServiceAgreementThen {
            when (destination) {
                AuthFlow.WELCOME -> checkDeviceRequirements()
                AuthFlow.LOGIN -> showLoginDialog()
                AuthFlow.PROFILES_GATE -> showProfileGate(ProfileGateReason.checkAccessProfileReselectionRequired)
                AuthFlow.PRIVACY -> {
                    log(RecaptchaManager.decode(""))

                    ExternalLinkActivity.startActivity(
                            this,
                            RecaptchaManager.decode(""),
                            null,
                            AppView.privacyPolicy,
                            NetflixActivitySessionKeyGenerator.generate(RecaptchaManager.decode(""))
                    )
                }
                else -> {
                    // Destinations with no branch here are only logged and leave the screen
                    // unchanged.
                    Log.d(RecaptchaManager.decode(""), RecaptchaManager.decode("") + destination.name + RecaptchaManager.decode(""))
                }
            }
        }
    }

    /** Checks for acknowledgement of service agreement. */
    fun checkServiceAgreementThen(onAcknowledged: () -> Unit) {
        val signatureVerifier = SignatureVerifier.getDeviceSignatures(this)
        // The notice is needed only when verification is enabled, not yet acknowledged and at
        // least one of the signature, package or installer checks failed; e.g. enabled,
        // unacknowledged, signatureValid true but installerValid false shows it, while an
        // acknowledged result proceeds at once.
        if (signatureVerifier.enabled && !signatureVerifier.acknowledged) {
            val needsAcknowledgement =
                    !signatureVerifier.signatureValid || !signatureVerifier.packageValid || !signatureVerifier.installerValid
            if (signatureVerifier.enabled && needsAcknowledgement) {
                val desc = mutableListOf<String>()
                desc.add(RecaptchaManager.decode(""))
                val summary = desc.joinToString("\n")
                // onAcknowledged runs only from the OK action, after acknowledged has been set to
                // true.
                displayServiceAgentDialog(
                        RecaptchaManager.decode(""),
                        summary,
                        getString(R.string.label_ok),
                        Runnable {
                            // remember that the notice was acknowledged
                            signatureVerifier.acknowledged = true
                            onAcknowledged()
                        },
                        false
                )
            } else {
                onAcknowledged()
            }
        } else {
            onAcknowledged()
        }
    }

    fun showLoginDialog() {
        // The welcome dialog is dismissed first so the login dialog does not appear over it.
        val welcomeDialog = supportFragmentManager.findFragmentByTag(WelcomeDialogFragment.TAG)
                as? WelcomeDialogFragment
        welcomeDialog?.dismiss()

        supportFragmentManager.run {
            // An existing login fragment, e.g. one that survived recreation, is reset instead of
            // added again, so repeated LOGIN navigations or errors reuse one dialog.
            var fragment = findFragmentByTag(LoginDialogFragment.TAG)
            if (fragment == null) {
                fragment = LoginDialogFragment().apply {
                    isCancelable = false
                }
                // Only a newly created fragment starts the login session, and its ON_DESTROY
                // observer ends it, so start and end pair up per fragment.
                SdkComponent.getInstance()?.let {
                    (it as SdkComponentImpl).sessionLogger?.startSession(this@SdkAuthActivity, AppView.login)
                }
                fragment.show(this, LoginDialogFragment.TAG)
                // the dialog is made only once the fragment is added; its session ends when the fragment goes
                fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) SdkComponent.getInstance()?.let {
                        (it as SdkComponentImpl).sessionLogger?.endSession(this@SdkAuthActivity, AppView.login)
                    }
                })
            } else {
                (fragment as? LoginDialogFragment)?.reset()
            }
        }
    }

    /**
     * Adds the welcome dialog only if none is attached; its ON_DESTROY observer ends the session
     * logged for AppView.nmLanding, the same view as uiScreen.
     */
    fun showWelcomeDialog() {
        supportFragmentManager.run {
            var fragment = findFragmentByTag(WelcomeDialogFragment.TAG)
            if (fragment == null) {
                fragment = WelcomeDialogFragment().apply {
                    isCancelable = false
                }
                fragment.show(this, WelcomeDialogFragment.TAG)
                fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) SdkComponent.getInstance()?.let {
                        (it as SdkComponentImpl).sessionLogger?.endSession(this@SdkAuthActivity, AppView.nmLanding)
                    }
                })
            }
        }
    }

    override fun finish() {
        log(RecaptchaManager.decode(""))
        super.finish()
    }

    companion object {
        const val TAG = ""

        /**
         * Assigned in initStrings, which the init block calls when the companion is loaded, so log
         * and the starters can read them.
         */
        private lateinit var contextName: String
        private lateinit var sessionKeyName: String
        private lateinit var logTag: String

        // Key to intent extras to provide activity a reason for profiles gate
        private lateinit var reasonKeyName: String

        init {
            initStrings(false)
        }

        const val SAVED_STATE_PROFILE_GATE_SHOWING = ""

        /**
         * Manually triggers showing the SDK's profile gate screen from another activity.
         */
        fun startSdkAuthActivityForProfileGate(
                context: Context,
                reason: ProfileGateReason,
                netflixActivitySessionKey: String
        ) {
            Intent(context, SdkAuthActivity::class.java).apply {
                // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP removes
                // activities above an existing instance in its task. The reason travels as its
                // name under reasonKeyName.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                NetflixActivity.addNetflixActivitySessionKey(this, netflixActivitySessionKey)
                putExtra(reasonKeyName, reason.name)
                context.startActivity(this)
            }
        }

        /**
         * Starts the SDK auth flow.
         */
        fun startSdkAuthActivity(context: Context, netflixActivitySessionKey: String) {
            // Same launch as the profile-gate starter but with no reason extra, so only the view
            // model's auth check decides what is shown.
            Intent(context, SdkAuthActivity::class.java).run {
                NetflixActivity.addNetflixActivitySessionKey(this, netflixActivitySessionKey)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(this)
            }
        }

        /**
         * Assigns all four names from RecaptchaManager.decode; with force set, the nested call
         * assigns them first and this call assigns them again, ending with the same values.
         */
        fun initStrings(force: Boolean) {
            if (force) initStrings(false)
            contextName = RecaptchaManager.decode("")
            sessionKeyName = RecaptchaManager.decode("")
            logTag = RecaptchaManager.decode("")
            reasonKeyName = RecaptchaManager.decode("")
        }

        /**
         * All debug logging for the activity goes through here under logTag.
         */
        private fun log(msg: String) = Log.d(logTag, msg)
    }
}
