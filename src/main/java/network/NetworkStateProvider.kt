package network

import platform.PlatformContextHolder

/** The network state of the running platform's application. */
object NetworkStateProvider {
    fun get() = NetworkState(checkNotNull(PlatformContextHolder.get()) { "no platform context" }.getAppContext())
}
