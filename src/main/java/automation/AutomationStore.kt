package automation

import android.content.Context

/** Keeps the last game-play event of each kind where test automation can read it. */
object AutomationStore {
    const val PREFS_NAME = "AutomationStore"

    fun put(context: Context, key: String, value: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
