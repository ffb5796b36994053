package app.locale

import android.content.Context

/**
 * The application's context for a context: its resources carry the app's configuration, not an
 * activity's override.
 */
object AppContextProvider {
    @JvmStatic
    fun getAppContext(context: Context): Context = context.applicationContext ?: context
}
