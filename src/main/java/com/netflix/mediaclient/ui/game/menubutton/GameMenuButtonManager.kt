/*
 * Places the menu access button on a game activity as a popup window, and keeps one popup per
 * activity, keyed by the activity's hashCode(). show replaces any popup already on that activity,
 * so repeated calls do not stack windows; hide and clearAll dismiss popups and forget them. Any
 * exception inside show or hide is caught, logged with its text and returned as an INTERNAL_ERROR
 * result instead of being thrown.
 */
package com.netflix.mediaclient.ui.game.menubutton

import android.app.Activity
import android.app.Application
import app.status.BaseStatus
import com.netflix.games.NetflixResult
import com.netflix.games.player.access.Location
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.game.menubutton.popupwindow.GameMenuButtonPopupWindow
import com.netflix.mediaclient.ui.game.menubutton.popupwindow.GameMenuButtonPopupWindowBottomAligned
import com.netflix.mediaclient.ui.game.menubutton.popupwindow.GameMenuButtonPopupWindowTopAligned
import com.netflix.mediaclient.ui.impl.SdkUICL
import com.netflix.nfgsdk.internal.sdknotification.api.GameMenuButtonInfoProvider

/**
 * Shows the menu access button over the game's activities (one popup per activity), hides it and
 * resets the once-per-process welcome text.
 */
class GameMenuButtonManager(
    private val sdkUILogger: SdkUICL,
    private val application: Application,
) : GameMenuButtonInfoProvider {
    private val popups = mutableMapOf<Int, GameMenuButtonPopupWindow>()

    fun show(userAgent: UserAgent?, activity: Activity, location: Location): NetflixResult<Unit> {
        sdkUILogger.logShowNetflixAccessButtonApi()
        return runCatching {
            // Dismissing the previous popup first means a second show on the same activity leaves
            // no extra window behind.
            popups.remove(activity.hashCode())?.dismiss()
            val onShown = { sdkUILogger.logNetflixAccessButtonPresented() }
            val onClicked = { sdkUILogger.logNetflixAccessButtonSelected() }
            // Top locations get the top-aligned window and bottom locations the bottom-aligned
            // one; this when has no else, so these four values must cover every Location.
            val popup = when (location) {
                Location.TopLeft, Location.TopRight -> GameMenuButtonPopupWindowTopAligned(application, onShown, onClicked)
                Location.BottomLeft, Location.BottomRight -> GameMenuButtonPopupWindowBottomAligned(application, onShown, onClicked)
            }
            // The popup is stored before show runs, so if show throws, the entry stays in the map
            // until the next show or hide for that activity dismisses it.
            popups[activity.hashCode()] = popup
            popup.show(userAgent, activity, location, animate = true)
        }.fold({ NetflixResult.success(Unit) }, { fail(it) })
    }

    fun hide(activity: Activity): NetflixResult<Unit> {
        sdkUILogger.logHideNetflixAccessButtonApi()
        return runCatching { popups.remove(activity.hashCode())?.dismiss() }
            .fold({ NetflixResult.success(Unit) }, { fail(it) })
    }

    fun clearAll() {
        popups.values.forEach { it.dismiss() }
        popups.clear()
    }

    /**
     * Calls the popup class's shared reset; the per-activity map is left unchanged.
     */
    fun reset() {
        GameMenuButtonPopupWindow.reset()
    }

    /**
     * The caller sees only INTERNAL_ERROR; the exception's text goes only to the log.
     */
    private fun fail(e: Throwable): NetflixResult<Unit> {
        sdkUILogger.logNetflixAccessButtonApiError(e.toString(), null)
        return NetflixResult.failure(BaseStatus(StatusCode.INTERNAL_ERROR))
    }
}
