/*
 * Game menu button popup for top corners, using the top-aligned animation style when show is
 * called with animate true.
 */
package com.netflix.mediaclient.ui.game.menubutton.popupwindow

import android.content.Context
import com.netflix.nfgsdk.R

internal class GameMenuButtonPopupWindowTopAligned(
    context: Context,
    onShowPopupDialog: () -> Unit,
    onMenuButtonClicked: () -> Unit,
) : GameMenuButtonPopupWindow(
    context,
    onShowPopupDialog,
    onMenuButtonClicked,
) {
    override val menuAccessAnimatedStyle = R.style.MenuAccessButtonAnimationTopAligned
}
