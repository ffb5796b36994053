package model

import types.MenuType
import types.PlaybackType

/** The account's stored user-agent configuration (kept as JSON by ConfigStore). */
data class UserAgentConfig(
    val privacy: PrivacyConfig?,
    val videoDownloadConfig: VideoDownloadConfig?,
    val maturityValue: MenuType?,
    val playbackType: PlaybackType?,
    val isPLinkPirateFlow: Boolean?,
    val isPLinkPlayOnXflFlow: Boolean?,
    val isRemoveFamilySharedEb2: Boolean?,
    val isRemoveFamilySharedEb3: Boolean?,
    val maturityRating: FeatureSettings?,
    val configFlags: ConfigFlags? = null,
) {
    /** The server's feature list (the social feature among them). */
    fun socialConfig(): FeatureSettings? = maturityRating

    fun getFlags(): ConfigFlags? = configFlags
}

/** Switches of the stored configuration. */
class ConfigFlags(private val skipDeviceId: Boolean?) {
    fun getSkipDeviceId(): Boolean? = skipDeviceId
}
