/*
 * Hosts the games menu in a single screen container and picks its first fragment from the menu
 * type in the starting intent. The hosted fragment is reached through MenuActivityCallbacks.
 * Network changes, the profile selector's result and back presses are passed on to it. Callers
 * open the activity with startMenuSettingsActivity, which writes the type by name and adds the
 * activity session key.
 */
package com.netflix.mediaclient.ui.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netflix.cl.model.AppView
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.ui.NetflixActivityStateManager
import com.netflix.mediaclient.ui.SdkBaseActivity
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryMenuFragment
import com.netflix.mediaclient.ui.profiles_gate.ProfilesGateActivity
import com.netflix.nfgsdk.R

/**
 * The games menu, opened from the menu button or the SDK's public call: the [MenuFragment] for
 * [MenuSettingType.DISCOVERY], else the [DiscoveryMenuFragment] of the type asked for.
 */
class MenuActivity : SdkBaseActivity() {
    override val netflixActivityName = NetflixActivityStateManager.NetflixActivityName.MenuActivity

    override val netflixActivityResult: NetflixActivityResult get() = NetflixActivityResult.EndUiFlow

    override val uiScreen: AppView get() = AppView.netflixGameMenu

    /**
     * Looked up on every use, so it follows fragment replacements. It is null when the container
     * holds no fragment that implements MenuActivityCallbacks.
     */
    private val menu get() = supportFragmentManager.findFragmentById(R.id.screen_container) as? MenuActivityCallbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_container)
        // On recreation the fragment manager restores the fragment, so a new one is added only on
        // first creation.
        if (savedInstanceState == null) {
            // A missing extra means DISCOVERY; a name that matches no MenuSettingType makes
            // valueOf throw.
            val type = intent.getStringExtra(EXTRA_MENU_TYPE)?.let(MenuSettingType::valueOf) ?: MenuSettingType.DISCOVERY
            val fragment = if (type == MenuSettingType.DISCOVERY) MenuFragment.newInstance() else DiscoveryMenuFragment.newInstance(type)
            // commitNow makes the fragment reachable through menu as soon as onCreate returns.
            supportFragmentManager.beginTransaction().replace(R.id.screen_container, fragment).commitNow()
        }
    }

    override fun onNetworkChange() {
        menu?.onNetworkChange()
    }

    // The profile selector's answer: the profiles again from the server.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, and results other than RESULT_OK, leave the profile list as it is.
        if (requestCode == ProfilesGateActivity.REQUEST_CODE && resultCode == RESULT_OK) menu?.refreshProfilesList()
    }

    // Back stays on the menu while a forced handle creation starts.
    override fun onBackPressed() {
        // A null menu counts as false, so back works normally when no callbacks fragment is
        // present.
        if (menu?.willStartHandleCreationFlow() != true) super.onBackPressed()
    }

    companion object {
        private const val EXTRA_MENU_TYPE = "menuSettingType"

        fun startMenuSettingsActivity(
            ctx: Context,
            menuSettingType: MenuSettingType = MenuSettingType.DISCOVERY,
            newTask: Boolean = true,
            netflixActivitySessionKey: String,
        ) {
            val intent = Intent(ctx, MenuActivity::class.java).putExtra(EXTRA_MENU_TYPE, menuSettingType.name)
            // NEW_TASK lets callers start the menu from a context that is not an activity.
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(NetflixActivity.addNetflixActivitySessionKey(intent, netflixActivitySessionKey))
        }
    }
}
