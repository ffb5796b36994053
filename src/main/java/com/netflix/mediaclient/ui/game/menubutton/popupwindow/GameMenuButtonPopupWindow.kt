/*
 * Shows the game menu button as a popup anchored to a screen corner. show() stores the user agent,
 * sets the animation and corner gravity, then hands off to the base popup's show;
 * updateContentView later builds the button only for a logged-in user, picking the left- or
 * right-aligned view from that gravity. A companion flag shared by every instance makes the
 * welcome text animate only once until reset() is called.
 */
package com.netflix.mediaclient.ui.game.menubutton.popupwindow

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import com.netflix.games.player.access.Location
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.NetflixActivitySessionKeyGenerator
import com.netflix.mediaclient.ui.common.NetflixPopupWindow
import com.netflix.mediaclient.ui.game.menubutton.view.GameMenuButtonView
import com.netflix.mediaclient.ui.game.menubutton.view.GameMenuButtonViewLeftAligned
import com.netflix.mediaclient.ui.game.menubutton.view.GameMenuButtonViewRightAligned
import com.netflix.mediaclient.ui.menu.MenuActivity

internal abstract class GameMenuButtonPopupWindow(
    context: Context,
    val onShowPopupDialog: () -> Unit,
    val onMenuButtonClicked: () -> Unit,
) : NetflixPopupWindow(context) {

    /**
     * Drops the click listener before dismissing; updateContentView sets a new one if the same
     * content view is reused.
     */
    override fun dismiss() {
        (contentView as? GameMenuButtonView)
            ?.setOnClickListener(null)
        super.dismiss()
    }

    /**
     * Set by show and read by updateContentView, so show must run first or no view is built.
     */
    private var userAgent: UserAgent? = null

    /**
     * Used as animationStyle when show is called with animate true; each subclass supplies its
     * own.
     */
    abstract val menuAccessAnimatedStyle: Int

    fun isHeaderTextShowing(): Boolean {
        val contentView = contentView as? GameMenuButtonView

        return contentView?.isHeaderTextVisible ?: false
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        if (contentView != null) {
            onShowPopupDialog.invoke()
        }
    }

    fun show(
        userAgent: UserAgent?,
        activity: Activity,
        location: Location,
        animate: Boolean
    ) {
        // 0 turns the popup's show animation off.
        animationStyle = if (animate) {
            menuAccessAnimatedStyle
        } else {
            0
        }
        this.userAgent = userAgent
        // For example, BottomLeft gives BOTTOM or LEFT, whose LEFT bit later selects the
        // left-aligned view.
        val gravity = when (location) {
            Location.TopRight -> Gravity.TOP or Gravity.RIGHT
            Location.TopLeft -> Gravity.TOP or Gravity.LEFT
            Location.BottomLeft -> Gravity.BOTTOM or Gravity.LEFT
            Location.BottomRight -> Gravity.BOTTOM or Gravity.RIGHT
        }
        show(activity, gravity)
    }

    override fun updateContentView(context: Context) {
        // A null or logged-out user leaves the content view unchanged.
        val userAgent = userAgent?.takeIf { it.isUserLoggedIn } ?: return

        // The variant is chosen only when no content view exists yet; an existing view is kept.
        contentView = contentView ?: run {
            // We need two different positioned view depending on if icon
            // is positioned on the right or on the left side position
            val isLeftAlignedIcon = (popupWindowLocation.gravity and Gravity.LEFT) == Gravity.LEFT
            if (isLeftAlignedIcon) {
                GameMenuButtonViewLeftAligned(context)
            } else {
                GameMenuButtonViewRightAligned(context)
            }
        }
        val contentView = (contentView as GameMenuButtonView)
        contentView.setOnClickListener {
            onMenuButtonClicked.invoke()
            it.context.startMenuSettingsActivity()
        }
        contentView.userAgent = userAgent
        // The flag lives in the companion, so only the first update after start or reset()
        // animates the welcome text.
        if (showWelcomeText) {
            contentView.showAnimateWelcomeText()
        }
        // Clearing is posted to the view's queue, so it runs after this update.
        contentView.post {
            disableWelcomeText()
        }
    }

    private fun Context.startMenuSettingsActivity() {
        MenuActivity.startMenuSettingsActivity(
            ctx = this,
            netflixActivitySessionKey = NetflixActivitySessionKeyGenerator.generate(""),
        )
    }

    companion object {
        private var showWelcomeText = true

        /**
         * The next updateContentView shows the welcome text again.
         */
        fun reset() {
            showWelcomeText = true
        }

        private fun disableWelcomeText() {
            showWelcomeText = false
        }
    }
}
