package preferences

import android.content.Context
import platform.PlatformContextHolder

/** The store of the SDK's preferences: the running platform's application context. */
object PreferenceStoreProvider {
    fun get(): Context = checkNotNull(PlatformContextHolder.get()) { "no platform context" }.getAppContext()
}
