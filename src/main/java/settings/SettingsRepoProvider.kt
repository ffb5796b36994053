package settings

import app.drm.widevine.WidevineSetup
import com.netflix.mediaclient.service.NetflixPlatformProvider
import platform.PlatformContextHolder

/** The menu's about-game details: the ESN of the platform's DRM setup, the client version of its context. */
object SettingsRepoProvider {
    fun get() = SettingsRepo(
        esn = { NetflixPlatformProvider.getNetflixPlatform()?.agentRegistry?.getAgent(WidevineSetup::class.java)?.getDrmInfo()?.esn },
        sdkVersion = { PlatformContextHolder.get()?.getClientVersion() },
    )
}
