package com.netflix.mediaclient.ui.profiles_gate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.netflix.cl.model.AppView
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.ui.NetflixActivityStateManager
import com.netflix.mediaclient.ui.SdkBaseActivity
import com.netflix.mediaclient.ui.api.ProfileGateReason
import com.netflix.nfgsdk.R

/** Hosts the profiles gate ([ProfilesGateFragment]); its caller gets a result when it closes. */
class ProfilesGateActivity : SdkBaseActivity() {
    override val netflixActivityName = NetflixActivityStateManager.NetflixActivityName.ProfilesGateActivity

    override val netflixActivityResult: NetflixActivityResult
        get() = NetflixActivityResult.EndUiFlow

    override val uiScreen: AppView
        get() = AppView.login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.profiles_gate_container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.profiles_gate_container, ProfilesGateFragment.newInstance()).commitNow()
        }
    }

    companion object {
        const val REQUEST_CODE = 4001
        private const val EXTRA_REASON = "profileGateReason"

        fun startProfilesGatesActivityForResult(
            activity: Activity,
            reason: ProfileGateReason = ProfileGateReason.unknown,
            sessionKey: String,
        ) {
            val intent = Intent(activity, ProfilesGateActivity::class.java).putExtra(EXTRA_REASON, reason.name)
            activity.startActivityForResult(NetflixActivity.addNetflixActivitySessionKey(intent, sessionKey), REQUEST_CODE)
        }
    }
}
