/*
 * Hosts the profiles gate screen and turns the outcomes of two activity-scoped view models into
 * the activity result. The gate view model either asks for the PIN dialog or reports a direct
 * selection, and the PIN view model reports each PIN attempt. Either success sets RESULT_OK and
 * finishes; a wrong PIN stays in the dialog, and any other failure goes to handleErrors. Callers
 * start it through the companion helper and get the result back under REQUEST_CODE.
 */
package com.netflix.mediaclient.ui.profiles_gate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.netflix.mediaclient.StatusCode
import com.netflix.cl.model.AppView
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.ui.NetflixActivityStateManager
import com.netflix.mediaclient.ui.SdkBaseActivity
import com.netflix.mediaclient.ui.api.ProfileGateReason
import com.netflix.mediaclient.ui.profiles_gate.pin.ProfilePinDialogFragment
import com.netflix.mediaclient.ui.profiles_gate.pin.ProfilePinViewModel
import com.netflix.mediaclient.ui.profiles_gate.pin.ProfilePinViewModelFactory
import com.netflix.nfgsdk.R

/**
 * Hosts the profiles gate: a tap selects a profile, a PIN-locked one through the PIN dialog. It finishes
 * with RESULT_OK once a profile is selected; a failed selection goes to the error screen.
 */
class ProfilesGateActivity : SdkBaseActivity() {
    override val netflixActivityName = NetflixActivityStateManager.NetflixActivityName.ProfilesGateActivity
    override val netflixActivityResult: NetflixActivityResult? = NetflixActivityResult.EndUiFlow
    override val uiScreen: AppView = AppView.profilesGate

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_container)
        // The fragment is added only on first creation, because after a configuration change the
        // fragment manager restores the existing one and a second add would stack a duplicate.
        // commitNow attaches it synchronously, before onCreate continues.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.screen_container, ProfilesGateFragment.newInstance(), ProfilesGateFragment.TAG)
                .commitNow()
        }
        // These view models are scoped to the activity, so they survive configuration changes, and
        // anything asking this activity's ViewModelProvider for them gets the same instance.
        val gate = ViewModelProvider(this, ProfilesGateViewModelFactory())[ProfilesGateViewModel::class.java]
        // Each PIN request opens the dialog under a fixed tag, which is how the PIN result
        // observer below finds it again.
        gate.pinRequested.observe(this) { guid ->
            ProfilePinDialogFragment.newInstance(guid).show(supportFragmentManager, PIN_DIALOG_TAG)
        }
        gate.selection.observe(this) { result ->
            if (result.status.isSuccess) onProfileSelected() else handleErrors(result.status)
        }
        val pin = ViewModelProvider(this, ProfilePinViewModelFactory())[ProfilePinViewModel::class.java]
        pin.result.observe(this) { result ->
            val dialog = supportFragmentManager.findFragmentByTag(PIN_DIALOG_TAG) as? ProfilePinDialogFragment
            when {
                result.status.isSuccess -> {
                    dialog?.dismiss()
                    onProfileSelected()
                }
                // A wrong PIN keeps the dialog open and lets it show the error so the user can
                // retry; any other failure goes to the generic error handling.
                result.status.statusCode == StatusCode.WRONG_PIN -> dialog?.handlePinError(result.status)
                else -> handleErrors(result.status)
            }
        }
    }

    /**
     * Both success paths end here, and RESULT_OK reaches the caller under REQUEST_CODE.
     */
    private fun onProfileSelected() {
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        const val REQUEST_CODE = 9091
        private const val PIN_DIALOG_TAG = "profile_pin"
        private const val EXTRA_REASON = "profiles_gate.reason"

        @JvmStatic
        fun startProfilesGatesActivityForResult(
            activity: Activity,
            reason: ProfileGateReason = ProfileGateReason.unknown,
            sessionKey: String,
        ) {
            val intent = Intent(activity, ProfilesGateActivity::class.java)
            NetflixActivity.addNetflixActivitySessionKey(intent, sessionKey)
            intent.putExtra(EXTRA_REASON, reason.name)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
