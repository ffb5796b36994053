/*
 * Keeps one UserAgentConfig as JSON in context preferences under a single key. getConfig returns
 * an in-memory copy, filled from loadConfig on first use. loadConfig parses the stored JSON with
 * the shared Gson instance and fills every null field from defaultConfig, so callers always get a
 * complete config. saveConfig writes JSON but does not touch cachedConfig, so a saved value
 * reaches getConfig only once a caller replaces the cache. Parse and write failures are reported
 * through logError and are never thrown.
 */
package service.agent

import android.content.Context
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.JsonUtils
import model.FeatureSetting
import model.FeatureSettings
import model.PrivacyConfig
import model.UserAgentConfig
import model.VideoDownloadConfig
import types.FeatureType
import types.MenuType
import types.PlaybackType

/**
 * Persists and loads [UserAgentConfig] through [ContextPrefs].
 */
internal class ConfigStore(
    private val context: Context
) {
    /**
     * Set by getConfig on first read or assigned directly by PlatformUserAgent; reading it before
     * either throws UninitializedPropertyAccessException, so other code should go through
     * getConfig.
     */
    lateinit var cachedConfig: UserAgentConfig

    /** The current configuration, loading from prefs if not cached. */
    fun getConfig(): UserAgentConfig {
        // Only the first call reads prefs; later calls return the same object, even after
        // saveConfig, until a caller assigns cachedConfig.
        if (::cachedConfig.isInitialized) return cachedConfig
        cachedConfig = loadConfig()
        return cachedConfig
    }

    /**
     * Save a new config; a null config is ignored.
     */
    fun saveConfig(config: UserAgentConfig?) {
        val prefix = PlatformUserAgent.decodeString("")
        if (config == null) return
        try {
            // Serialisation or pref-write failures are caught below and only logged, so the caller
            // gets no signal that the save failed.
            val json = JsonUtils.gson.toJson(config)
            Log.debug(PlatformUserAgent.decodeString(""), prefix + json)
            ContextPrefs.putString(context, PlatformUserAgent.decodeString(""), json)
        } catch (e: Exception) {
            logError(PlatformUserAgent.decodeString("") + config, e)
        }
    }

    /**
     * Load config from prefs, falling back to [defaultConfig].
     */
    fun loadConfig(): UserAgentConfig {
        val json = ContextPrefs.getString(context, PlatformUserAgent.decodeString(""), null)
        // Null and empty both count as no stored config, and the shared defaultConfig instance
        // itself is returned, not a copy.
        if (json.isNullOrEmpty()) return defaultConfig
        val message = PlatformUserAgent.decodeString("") + json
        Log.debug(PlatformUserAgent.decodeString(""), message)
        return try {
            // Keys missing from the stored JSON come back as null fields, which is why the result
            // goes through mergeConfig instead of being returned directly.
            val loaded: UserAgentConfig = JsonUtils.gson.fromJson(json, UserAgentConfig::class.java)
            mergeConfig(loaded, defaultConfig)
        } catch (e: Exception) {
            logError(PlatformUserAgent.decodeString("") + json, e)
            // Malformed JSON falls back to defaults but stays in prefs, so each later load takes
            // this path until saveConfig overwrites it.
            defaultConfig
        }
    }

    /**
     * Merge loaded config with defaults for nullable fields.
     */
    private fun mergeConfig(loaded: UserAgentConfig, defaults: UserAgentConfig): UserAgentConfig {
        // Privacy is merged field by field. For example, a stored block with analytics set and dai
        // null keeps its analytics and takes dai = false from the defaults.
        val loadedPrivacy = loaded.privacy
        val mergedPrivacy = if (loadedPrivacy != null) {
            val defaultPrivacy = defaultConfig.privacy!!
            PrivacyConfig(
                showAddSprofile = loadedPrivacy.showAddSprofile ?: defaultPrivacy.showAddSprofile,
                dai = loadedPrivacy.dai ?: defaultPrivacy.dai,
                handheldShare = loadedPrivacy.handheldShare ?: defaultPrivacy.handheldShare,
                analytics = loadedPrivacy.analytics ?: defaultPrivacy.analytics
            )
        } else {
            // A missing privacy block means the whole default block is used.
            defaultConfig.privacy
        }
        // Every other field is taken whole, nested videoDownloadConfig included. A stored value
        // wins and a null one takes the default, so a stored false is kept even where the default
        // is true.
        return UserAgentConfig(
            privacy = mergedPrivacy,
            videoDownloadConfig = loaded.videoDownloadConfig ?: defaults.videoDownloadConfig,
            maturityValue = loaded.maturityValue ?: defaults.maturityValue,
            playbackType = loaded.playbackType ?: defaults.playbackType,
            isPLinkPirateFlow = loaded.isPLinkPirateFlow ?: defaults.isPLinkPirateFlow,
            isPLinkPlayOnXflFlow = loaded.isPLinkPlayOnXflFlow ?: defaults.isPLinkPlayOnXflFlow,
            isRemoveFamilySharedEb2 = loaded.isRemoveFamilySharedEb2 ?: defaults.isRemoveFamilySharedEb2,
            isRemoveFamilySharedEb3 = loaded.isRemoveFamilySharedEb3 ?: defaults.isRemoveFamilySharedEb3,
            maturityRating = loaded.maturityRating ?: defaults.maturityRating
        )
    }

    companion object {
        /**
         * Shared fallback for loadConfig and mergeConfig. Its privacy block is non-null, which
         * mergeConfig relies on through the !! operator.
         */
        val defaultConfig = UserAgentConfig(
            PrivacyConfig(false, false, false, emptyList()),
            VideoDownloadConfig(100, 0, 0, 0, 0, 0),
            MenuType.OFFLINE_MENU,
            PlaybackType.NONE,
            false,
            false,
            true,
            true,
            FeatureSettings(listOf(FeatureSetting(FeatureType.SOCIAL, false)))
        )

        /**
         * Reports a failure in two places: to the local error log, and as an ErrorOccurred event
         * of type config carrying the message and stack trace, tagged with the current gameplay
         * session id.
         */
        fun logError(message: String, exception: Exception) {
            Log.errorFormatted(PlatformUserAgent.decodeString(""), message, exception)
            Logger.logEvent(
                ErrorOccurred(
                    null,
                    ErrorType.config,
                    ErrorDetails(
                        message,
                        PlatformUserAgent.decodeString(""),
                        false,
                        Log.getStackTraceString(exception),
                        null
                    ),
                    NetflixPlatformProvider.gamePlaySessionId
                )
            )
        }
    }
}
