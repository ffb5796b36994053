/*
 * Implements the SDK's UI entry points by starting Netflix activities and, for most flows,
 * suspending until that activity reports back. Each waiting flow creates a session key, hands it
 * to the activity it starts, and waits in NetflixActivityResultHolder for the result stored under
 * that key. The error flows all funnel into completeErrorActivityForStatusFlow, which packs the
 * status into a Bundle. The profile gate keeps one Mutex per reason, so only one sign-in for that
 * reason runs at a time. The menu button calls go to a single GameMenuButtonManager, and the
 * achievement notifier is created at most once.
 */
package com.netflix.mediaclient.ui.impl

import achievements.AchievementUnlockNotifier
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.netflix.games.NetflixResult
import com.netflix.games.player.access.Location
import com.netflix.games.social.InGameSocialActivity
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.NetflixActivityResultHolder
import com.netflix.mediaclient.ui.NetflixActivitySessionKeyGenerator
import com.netflix.mediaclient.ui.achievements.AchievementsActivity
import com.netflix.mediaclient.ui.api.ProfileGateReason
import com.netflix.mediaclient.ui.api.SdkUiApi
import com.netflix.mediaclient.ui.auth.SdkAuthActivity
import com.netflix.mediaclient.ui.errors.SdkErrorActivity
import com.netflix.mediaclient.ui.game.menubutton.GameMenuButtonManager
import com.netflix.mediaclient.ui.menu.MenuActivity
import com.netflix.mediaclient.ui.menu.MenuSettingType
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.sdknotification.api.GameMenuButtonInfoProvider
import java.util.Collections
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import app.status.ErrorStatus
import app.status.StatusCodes

/**
 * Holds no result state of its own: each suspending flow's outcome lives in
 * NetflixActivityResultHolder under its session key.
 */
class SdkUiImpl(
    val gameAppContext: PlatformClientContext,
    sdkUILogger: SdkUICL
) : SdkUiApi {
    /**
     * Used to start activities whenever no Activity is passed in, and handed to the notifier and
     * the social panel.
     */
    private val context: Context = gameAppContext.getContext()
    /**
     * The cast throws ClassCastException if the application context is not an Application
     * instance.
     */
    private val menuButtonManager = GameMenuButtonManager(sdkUILogger, context.applicationContext as Application)
    /**
     * Synchronized so that computeIfAbsent and remove from coroutines on different threads are
     * each atomic. An entry exists only while a profile-gate flow for that reason holds its lock.
     */
    private val mutexByReason = Collections.synchronizedMap(mutableMapOf<ProfileGateReason, Mutex>())
    /**
     * Stays null until startAchievementNotifications finds a foreground tracker. Once set, it is
     * never replaced.
     */
    private var achievementNotifications: AchievementUnlockNotifier? = null

    /**
     * Returns the same manager that show and hide use, so callers see the button state those calls
     * produce.
     */
    override val gamesMenuButtonInfoProvider: GameMenuButtonInfoProvider?
        get() = menuButtonManager

    /**
     * The lambda gets the generated key, so the auth activity can report its result under the key
     * this call is waiting on.
     */
    override suspend fun completeLoginPasswordUIFlow() {
        NetflixActivityResultHolder.waitForNetflixActivityResult(
            NetflixActivitySessionKeyGenerator.generate(SdkUICLImpl.decryptString("")), {
                sessionKey -> SdkAuthActivity.startSdkAuthActivity(context, sessionKey)
        })
    }

    override fun hideNetflixMenuButton(activity: Activity): NetflixResult<Unit> {
        return menuButtonManager.hide(activity)
    }

    override fun showNetflixMenuButton(
        userAgent: UserAgent?,
        activity: Activity,
        location: Location
    ): NetflixResult<Unit> {
        return menuButtonManager.show(userAgent, activity, location)
    }

    override suspend fun completeCheckPlayerAccessErrorFlow(errorStatus: Status) {
        Log.error(SdkUICLImpl.decryptString(""), "${SdkUICLImpl.decryptString("")}${errorStatus.statusCode}")
        completeErrorActivityForStatusFlow(errorStatus)
    }

    override suspend fun completeNpgCheckAccessUnknownActionFlow(errorStatus: Status) {
        Log.info(SdkUICLImpl.decryptString(""), "${SdkUICLImpl.decryptString("")}${errorStatus}")
        completeErrorActivityForStatusFlow(errorStatus)
    }

    override suspend fun completeOnAppUpdateRequiredFlow() {
        Log.info(SdkUICLImpl.decryptString(""), SdkUICLImpl.decryptString(""))
        completeErrorActivityForStatusFlow(StatusCodes.GAME_UPDATE_REQUIRED)
    }

    override suspend fun completeOnGameLimitExceededFlow(notificationPayload: Status) {
        Log.error(SdkUICLImpl.decryptString(""), SdkUICLImpl.decryptString(""))
        completeErrorActivityForStatusFlow(notificationPayload)
    }

    override suspend fun completeOnOfflineTokenExpiredFlow(notificationPayload: Status) {
        completeErrorActivityForStatusFlow(notificationPayload)
    }

    override suspend fun completeOnSdkInitFailedFlow(notificationPayload: Status) {
        Log.info(SdkUICLImpl.decryptString(""), "${SdkUICLImpl.decryptString("")}${notificationPayload}")
        completeErrorActivityForStatusFlow(notificationPayload)
    }

    /**
     * Every error path ends here, so this method alone decides what the error activity receives.
     */
    override suspend fun completeErrorActivityForStatusFlow(errorStatus: Status) {
        Log.info(SdkUICLImpl.decryptString(""), "${SdkUICLImpl.decryptString("")}${errorStatus}")
        val errorActivityPayload = Bundle().apply {
            putInt(SdkUICLImpl.decryptString(""), errorStatus.statusCode.value)
            putBoolean(SdkUICLImpl.decryptString(""), errorStatus.shouldShowSupport())
            // The message is only set for ErrorStatus instances. For any other Status the safe
            // cast gives null, and the bundle stores a null string.
            putString(SdkUICLImpl.decryptString(""), (errorStatus as? ErrorStatus)?.message)
        }

        // The call suspends until the error activity reports a result for this key, so callers
        // resume only after the user leaves that screen.
        NetflixActivityResultHolder.waitForNetflixActivityResult(
            NetflixActivitySessionKeyGenerator.generate(SdkUICLImpl.decryptString("")), {
                    sessionKey -> SdkErrorActivity.startSdkErrorActivity(context, errorActivityPayload, sessionKey)
        })
    }

    override suspend fun completeShowAchievementsPanelFlow() {
        NetflixActivityResultHolder.waitForNetflixActivityResult(
            NetflixActivitySessionKeyGenerator.generate(SdkUICLImpl.decryptString("")), {
                    // Passes newTask = true because it starts from the stored context rather than
                    // an Activity. The home menu does the same in its no-activity branch.
                    sessionKey -> AchievementsActivity.startAchievementsActivity(context, newTask = true, netflixActivitySessionKey = sessionKey)
        })
    }

    override suspend fun completeShowHomeMenuFlow(activity: Activity?, menu: MenuSettingType) {
        NetflixActivityResultHolder.waitForNetflixActivityResult(
            NetflixActivitySessionKeyGenerator.generate(SdkUICLImpl.decryptString("")), {
                    sessionKey ->
                if (activity != null) {
                    // With a caller Activity, the menu starts from it with the new-task flag
                    // false.
                    MenuActivity.startMenuSettingsActivity(activity, menu, false, sessionKey)
                } else {
                    // Without an activity, start from the stored context.
                    MenuActivity.startMenuSettingsActivity(context, menu, true, sessionKey)
                }
        })
    }

    override suspend fun completeShowProfileGateFlow(reason: ProfileGateReason) {
        // If a flow for this reason is already running, this returns that flow's Mutex instead of
        // creating a new one.
        val lock = mutexByReason.computeIfAbsent(reason) { Mutex() }
        // Allow a single sign-in attempt per profile gate (per reason).
        if (!lock.tryLock()) {
            // Don't initiate a new sign-in attempt if there is already an active one.
            Log.debug(SdkUICLImpl.decryptString(""), "${SdkUICLImpl.decryptString("")}$reason${SdkUICLImpl.decryptString("")}")
            return
        }
        // Prevent multiple calls until the current one finishes.
        Log.debug(SdkUICLImpl.decryptString(""), SdkUICLImpl.decryptString(""))
        try {
            NetflixActivityResultHolder.waitForNetflixActivityResult(
                NetflixActivitySessionKeyGenerator.generate(SdkUICLImpl.decryptString("")), { sessionKey ->
                    SdkAuthActivity.startSdkAuthActivityForProfileGate(context, reason, sessionKey)
                })
        } finally {
            // The finally block also runs when the waiting coroutine is cancelled or throws, so
            // the reason is never left locked. Removing the entry lets the next call for this
            // reason create a fresh Mutex.
            lock.unlock()
            mutexByReason.remove(reason)
        }
    }

    override fun showInviteSharePanel(linkToShare: String) {
        throw NotImplementedError(SdkUICLImpl.decryptString(""))
    }

    override fun showSocialPlayerPanel(playerId: String) {
        InGameSocialActivity.start(context, playerId, true)
    }

    override fun clearAndResetAllNetflixMenus() {
        menuButtonManager.clearAll()
        menuButtonManager.reset()
    }

    /**
     * Does nothing if the platform, its agent registry or the foreground tracker is missing, so a
     * later call can still create the notifier. Once the notifier exists, further calls only log.
     */
    override fun startAchievementNotifications() {
        val platform = NetflixPlatformProvider.getNetflixPlatform()
        val serviceRegistry = platform?.agentRegistry

        val tracker = serviceRegistry?.foregroundTracker
        if (tracker != null) {
            if (achievementNotifications == null) {
                achievementNotifications =
                    AchievementUnlockNotifier(
                        tracker,
                        NetflixPlatformProvider.gamePlaySessionId,
                        context,
                        Dispatchers.IO +
                            SupervisorJob() +
                            CoroutineName(SdkUICLImpl.decryptString("")),
                    )
            } else {
                Log.debug(SdkUICLImpl.decryptString(""), SdkUICLImpl.decryptString(""))
            }
        }
    }
}
