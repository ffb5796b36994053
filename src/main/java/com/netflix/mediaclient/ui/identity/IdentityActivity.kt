/*
 * Opens the game handle screen as an activity holding one fragment; the screen's mode and its
 * analytics origin come from intent extras that startIdentityCreationActivity sets. The create
 * flag defaults to true, so an intent without it is logged as the createPublicHandle screen. The
 * fragment is added only on a fresh start; after recreation the fragment manager restores it.
 * Network changes are passed to whichever IdentityFragment occupies the container.
 */
package com.netflix.mediaclient.ui.identity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.netflix.cl.model.AppView
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.ui.NetflixActivityStateManager
import com.netflix.mediaclient.ui.SdkBaseActivity
import com.netflix.nfgsdk.R

/** Hosts the game handle screen (create or manage the profile's handle); RESULT_OK once a handle is saved. */
class IdentityActivity : SdkBaseActivity() {
    override val netflixActivityName = NetflixActivityStateManager.NetflixActivityName.IdentityActivity
    override val netflixActivityResult: NetflixActivityResult? = NetflixActivityResult.EndUiFlow
    override val uiScreen: AppView
        get() = if (intent.getBooleanExtra(EXTRA_CREATE, true)) AppView.createPublicHandle else AppView.editPublicHandle
    /**
     * The origination is stored as the enum's name and mapped back with valueOf, which throws if
     * the string names no AppView value; a missing extra gives null.
     */
    override val origination: AppView?
        get() = intent.getStringExtra(EXTRA_ORIGINATION)?.let(AppView::valueOf)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_container)
        // On recreation this step is skipped, so the restored fragment and its state are not
        // replaced by a new instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.screen_container, IdentityFragment.newInstance(), IdentityFragment.TAG)
                .commitNow()
        }
    }

    override fun onNetworkChange() {
        (supportFragmentManager.findFragmentById(R.id.screen_container) as? IdentityFragment)?.onNetworkChange()
    }

    companion object {
        private const val EXTRA_CREATE = "identity.create"
        private const val EXTRA_ORIGINATION = "identity.origination"

        @JvmStatic
        fun startIdentityCreationActivity(activity: Activity, isCreate: Boolean, origination: AppView, sessionKey: String) {
            val intent = Intent(activity, IdentityActivity::class.java)
            NetflixActivity.addNetflixActivitySessionKey(intent, sessionKey)
            intent.putExtra(EXTRA_CREATE, isCreate)
            // Stored by name so it travels in the intent as a plain string; the origination getter
            // turns it back into an AppView.
            intent.putExtra(EXTRA_ORIGINATION, origination.name)
            activity.startActivity(intent)
        }
    }
}
