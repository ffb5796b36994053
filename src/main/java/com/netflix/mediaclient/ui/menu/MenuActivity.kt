package com.netflix.mediaclient.ui.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.netflix.nfgsdk.R

/** The games menu, opened from the menu button or the SDK's public call. */
class MenuActivity : FragmentActivity() {
    val netflixActivitySessionKey: String? get() = intent.getStringExtra(EXTRA_SESSION_KEY)

    val menuSettingType: MenuSettingType
        get() = intent.getStringExtra(EXTRA_MENU_TYPE)?.let(MenuSettingType::valueOf) ?: MenuSettingType.DISCOVERY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.menu_container })
    }

    companion object {
        private const val EXTRA_SESSION_KEY = "netflixActivitySessionKey"
        private const val EXTRA_MENU_TYPE = "menuSettingType"

        fun startMenuSettingsActivity(
            ctx: Context,
            menuSettingType: MenuSettingType = MenuSettingType.DISCOVERY,
            newTask: Boolean = true,
            netflixActivitySessionKey: String,
        ) {
            ctx.startActivity(
                Intent(ctx, MenuActivity::class.java)
                    .putExtra(EXTRA_SESSION_KEY, netflixActivitySessionKey)
                    .putExtra(EXTRA_MENU_TYPE, menuSettingType.name)
                    .addFlags(if (newTask) Intent.FLAG_ACTIVITY_NEW_TASK else 0)
            )
        }
    }
}
