/*
 * Holds the account agent in memory and a social flag in private preferences. bind sets both, and
 * socialEnabled reads false until a flag has been stored.
 */
package settings

import android.content.Context
import com.netflix.mediaclient.service.user.UserAgent

/** The SDK's per-app settings: whether social features are on, bound to the account agent. */
class SettingsStore(private val context: Context) {
    @Volatile
    var userAgent: UserAgent? = null
        private set

    val socialEnabled: Boolean
        get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(SOCIAL, false)

    fun bind(agent: UserAgent, socialEnabled: Boolean) {
        userAgent = agent
        // apply() writes in the background, but later reads through getSharedPreferences already
        // see the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(SOCIAL, socialEnabled).apply()
    }

    private companion object {
        const val PREFS = "nfgsdk_settings"
        const val SOCIAL = "social_enabled"
    }
}
