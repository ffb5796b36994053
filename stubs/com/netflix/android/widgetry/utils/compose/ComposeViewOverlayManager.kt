// Stand-in for the widgetry library's overlay manager: shows Compose content over an activity's content, at a view.
package com.netflix.android.widgetry.utils.compose

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

class ComposeViewOverlayManager(private val activity: Activity) {
    /** Adds [content] over the activity's content, [yOffset] pixels from the top of [anchor]; returns its view. */
    fun show(anchor: View, yOffset: Int, content: @Composable () -> Unit): View {
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val overlay = ComposeView(activity).apply { setContent(content) }
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = location[0]
        params.topMargin = maxOf(0, location[1] + yOffset)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(overlay, params)
        return overlay
    }
}
