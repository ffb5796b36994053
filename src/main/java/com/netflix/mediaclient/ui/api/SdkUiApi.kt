package com.netflix.mediaclient.ui.api

import android.app.Activity
import com.netflix.games.NetflixResult
import com.netflix.games.player.access.Location
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.menu.MenuSettingType
import com.netflix.nfgsdk.internal.sdknotification.api.GameMenuButtonInfoProvider

/**
 * The SDK's screens as the platform drives them: each complete...Flow shows a screen and returns
 * when the user has finished with it; the menu-button calls place or remove the button on the game.
 */
interface SdkUiApi {
    val gamesMenuButtonInfoProvider: GameMenuButtonInfoProvider?

    suspend fun completeLoginPasswordUIFlow()

    fun hideNetflixMenuButton(activity: Activity): NetflixResult<Unit>

    fun showNetflixMenuButton(userAgent: UserAgent?, activity: Activity, location: Location): NetflixResult<Unit>

    suspend fun completeCheckPlayerAccessErrorFlow(errorStatus: Status)

    suspend fun completeNpgCheckAccessUnknownActionFlow(errorStatus: Status)

    suspend fun completeOnAppUpdateRequiredFlow()

    suspend fun completeOnGameLimitExceededFlow(notificationPayload: Status)

    suspend fun completeOnOfflineTokenExpiredFlow(notificationPayload: Status)

    suspend fun completeOnSdkInitFailedFlow(notificationPayload: Status)

    suspend fun completeErrorActivityForStatusFlow(errorStatus: Status)

    suspend fun completeShowAchievementsPanelFlow()

    suspend fun completeShowHomeMenuFlow(activity: Activity?, menu: MenuSettingType)

    suspend fun completeShowProfileGateFlow(reason: ProfileGateReason)

    fun showInviteSharePanel(linkToShare: String)

    fun showSocialPlayerPanel(playerId: String)

    fun clearAndResetAllNetflixMenus()

    fun startAchievementNotifications()
}
