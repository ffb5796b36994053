/*
 * Runs CacheAgent's start-up. It fetches the user, user API and profile agents from the registry
 * at once and settles the social flag from a stored preference or the settings config. It then
 * wires the agent into four components in parallel, and only after those finish sets up the games
 * menu client. All of this works through fields on the outer agent that several tasks read and
 * write. Whether the work succeeds or throws, it ends by reporting OK through initCompleted.
 */
package app.platform

import com.netflix.mediaclient.util.StringDecoder
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.ContextPrefs
import android.util.DisplayMetrics
import com.netflix.mediaclient.util.DensityUtils
import com.netflix.mediaclient.util.DensityBucket
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import app.status.StatusCodes
import types.FeatureType
import imaging.ImageClient
import imaging.ImageConfig
import app.gamesession.ProfileAgent
import service.agent.PlatformUserAgent
import service.agent.UserAgentApi
import session.SessionUserListener
import session.SessionTracker
import gamesmenu.GamesMenuUserListener

class CacheAgentSetup(private val outer: CacheAgent) {

    suspend fun execute() {
        try {
            Log.debug(logTag, startMessage)

            // In coroutineScope, a failing child cancels its siblings and the error rethrows from
            // the scope, into the catch below.
            coroutineScope {
                // Each lookup throws IllegalArgumentException when the registry has no agent of
                // that type.
                val userDeferred = async {
                    (outer.registry() as AgentRegistry).getAgent(UserAgent::class.java)
                        ?: throw IllegalArgumentException(nullAgentMessage)
                }

                val apiDeferred = async {
                    (outer.registry() as AgentRegistry).getAgent(UserAgentApi::class.java)
                        ?: throw IllegalArgumentException(nullAgentMessage)
                }

                val profileDeferred = async {
                    (outer.registry() as AgentRegistry).getAgent(ProfileAgent::class.java)
                        ?: throw IllegalArgumentException(nullAgentMessage)
                }

                // The await order does not change the outcome; the first lookup failure ends the
                // scope.
                val agent = userDeferred.await()
                val profile = profileDeferred.await()
                val api = apiDeferred.await()

                Log.debug(logTag, "$startupMessage${outer.socialEnabled}")

                // A stored preference wins over everything else. toBoolean is true only for "true"
                // in any case, so "TRUE" is true and "yes" is false.
                val storedFlag = ContextPrefs.getString(outer.context, prefKey, null)
                Log.debug(logTag, "$prefixMessage$storedFlag")

                if (storedFlag != null) {
                    val flagValue = storedFlag.toBoolean()
                    outer.socialEnabled = flagValue
                } else {
                    Log.debug(logTag, "$prefixMessage${outer.socialEnabled}")

                    // Only with no stored preference and the flag still false is the config
                    // checked, so an already-true flag stays. The result is not written back to
                    // the preferences.
                    if (!outer.socialEnabled) {
                        // If the API agent is not a PlatformUserAgent, the cast throws and setup
                        // falls to the catch.
                        val settingsStore = (api as PlatformUserAgent).settingsStore.value
                        val socialConfig = settingsStore.getConfig().socialConfig()
                        val featuresList = socialConfig?.features()

                        // A null or empty list gives false. "== true" also treats a null isEnabled
                        // as off. For example, a disabled SOCIAL entry next to an enabled other
                        // entry gives false.
                        val hasSocialFeature = !featuresList.isNullOrEmpty() &&
                            featuresList.any {
                                it.type() == FeatureType.SOCIAL && it.isEnabled() == true
                            }

                        outer.socialEnabled = hasSocialFeature
                    }

                    Log.debug(logTag, "$resultMessage${outer.socialEnabled} ")
                }

                // These tasks run concurrently, each setting up a different outer component, and
                // all start after the social flag is settled.
                val phase1Tasks = mutableListOf<Deferred<Unit>>()

                phase1Tasks.add(async {
                    outer.cacheStore.register(agent)
                })

                phase1Tasks.add(async {
                    val holder = outer.agentHolder
                    holder.agent = agent

                    val context = outer.context

                    val densityDpi = DensityUtils.getDensityDpi(context)

                    // DENSITY_HIGH is 240 dpi: 240 maps to STANDARD and 320 to HIGH.
                    val densityBucket = if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                        DensityBucket.STANDARD
                    } else {
                        DensityBucket.HIGH
                    }

                    Log.debugFormatted(displayLogTag, countMessage, densityBucket, densityDpi)

                    val imageConfig = ImageConfig(densityBucket)
                    val client = ImageClient(imageConfig, context)

                    // The media repository gets both the user agent's GraphQL repository and an
                    // image client sized for the density.
                    val graphQlRepo = agent.graphQLRepository

                    holder.mediaRepository.graphQLRepository = graphQlRepo
                    holder.mediaRepository.imageClient = client
                })

                phase1Tasks.add(async {
                    val dbHelper = outer.dbHelper
                    dbHelper.userAgent = agent
                    dbHelper.profileAgent = profile

                    // A profile is loaded only when the user agent reports a current profile.
                    val profileId = agent.getCurrentProfileGuid()
                    if (profileId != null) {
                        dbHelper.loadProfile(profileId, false)
                    }

                    dbHelper.tracker = SessionTracker(dbHelper.repository, profile)

                    if (agent.isUserLoggedIn) {
                        dbHelper.onUserLoggedIn(agent, loggedInMessage)
                    }

                    // The listener is attached only once, so running setup again adds no second
                    // listener to the agent.
                    if (dbHelper.userListener == null) {
                        Log.debug(profileLogTag, "$stateMessage${agent.isUserLoggedIn}")

                        val listener = SessionUserListener(dbHelper, agent)

                        agent.addListener(listener)
                        dbHelper.userListener = listener
                    } else {
                        Log.debug(profileLogTag, alreadySetMessage)
                    }

                    dbHelper.refresh()
                })

                phase1Tasks.add(async {
                    // Gets the social flag as settled above.
                    outer.settingsStore.bind(agent, outer.socialEnabled)
                })

                // Waits for all four tasks and fails with the first exception.
                phase1Tasks.awaitAll()

                // The games menu is set up only after the other tasks have finished
                phase1Tasks.add(async<Unit> {
                    // This task is not awaited on its own, but coroutineScope still waits for it,
                    // so initCompleted runs after the menu is set up.
                    val cacheClient = outer.cacheClient.value
                    // sdkUiApi() may return null, leaving the button info provider null.
                    val menuInfoProvider = outer.platformContext.sdkUiApi()?.gamesMenuButtonInfoProvider
                    val socialValue = outer.socialEnabled

                    cacheClient.userAgent = agent
                    cacheClient.buttonInfoProvider = menuInfoProvider

                    cacheClient.updateSocialEnabled(socialValue)

                    // Same one-listener rule as the profile listener above.
                    if (cacheClient.userListener == null) {
                        Log.debug(menuLogTag, "$stateMessage${agent.isUserLoggedIn}")

                        val handler = GamesMenuUserListener(cacheClient, socialValue)

                        agent.addListener(handler)
                        cacheClient.userListener = handler
                    } else {
                        Log.debug(menuLogTag, alreadySetMessage)
                    }
                })
            }
        } catch (exception: Exception) {
            // Any failure is logged and swallowed; the OK report below is sent anyway.
            Log.logFormattedError(logTag, exception, failureMessage)
        }

        // Sent on every path, so the platform sees this agent as ready even after a failed setup.
        outer.initCompleted(StatusCodes.OK)
    }

    companion object {
        private lateinit var startupMessage: String
        private lateinit var prefixMessage: String
        private lateinit var resultMessage: String
        private lateinit var prefKey: String
        private lateinit var failureMessage: String
        private lateinit var startMessage: String
        private lateinit var logTag: String
        private lateinit var displayLogTag: String
        private lateinit var countMessage: String
        private lateinit var profileLogTag: String
        private lateinit var loggedInMessage: String
        private lateinit var stateMessage: String
        private lateinit var alreadySetMessage: String
        private lateinit var menuLogTag: String
        private lateinit var nullAgentMessage: String

        /**
         * Runs when the companion is initialized, so every lateinit value is set before execute
         * reads it; reading an unset one would throw UninitializedPropertyAccessException.
         */
        init {
            initStrings()
        }

        private fun initStrings(forceInit: Boolean = false) {
            if (forceInit) {
                initStrings(false)
            }

            startupMessage = StringDecoder.decode("")
            prefixMessage = StringDecoder.decode("")
            resultMessage = StringDecoder.decode("")
            prefKey = StringDecoder.decode("")
            failureMessage = StringDecoder.decode("")
            startMessage = StringDecoder.decode("")
            logTag = StringDecoder.decode("")
            displayLogTag = StringDecoder.decode("")
            countMessage = StringDecoder.decode("")
            profileLogTag = StringDecoder.decode("")
            loggedInMessage = StringDecoder.decode("")
            stateMessage = StringDecoder.decode("")
            alreadySetMessage = StringDecoder.decode("")
            menuLogTag = StringDecoder.decode("")
            nullAgentMessage = StringDecoder.decode("")
        }
    }
}
