/*
 * Describes a tooltip's style and side, and shows Compose content as an overlay next to an anchor
 * view. showTooltip turns the anchor offset from dp into pixels and picks a vertical offset from
 * the anchor's height and the position. It then hands the padded content to the overlay manager
 * and reports true to the callback.
 */
package com.netflix.mediaclient.ui.widget.tooltip

import android.view.View
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.netflix.android.widgetry.utils.compose.ComposeViewOverlayManager
import com.netflix.hawkins.consumer.tokens.Theme

/** A tooltip by a view: its look ([Style]) and side ([Position]). */
object HawkinsTooltip {
    enum class Position { Top, Bottom }

    data class Style(
        val theme: Theme,
        val position: Position,
        val anchorOffset: Dp,
        val arrowOffset: Dp,
        val horizontalMargin: Dp,
        val verticalMargin: Dp,
        val elevation: Dp,
    )
}

/** Shows [content] as a tooltip above or below [anchor], then tells [onTooltipShown]. */
fun ComposeViewOverlayManager.showTooltip(
    anchor: View,
    style: HawkinsTooltip.Style,
    onTooltipShown: (Boolean) -> Unit,
    content: @Composable () -> Unit,
) {
    // Converts dp to pixels with the screen density and truncates the result, so 8 dp at density
    // 2.75 gives 22 px.
    val offset = (style.anchorOffset.value * anchor.resources.displayMetrics.density).toInt()
    // Top gives a negative offset and Bottom a positive one, each the anchor's height plus the
    // gap, so a 100 px anchor with 22 px gives -122 or 122.
    val y = if (style.position == HawkinsTooltip.Position.Top) -anchor.height - offset else anchor.height + offset
    show(anchor, y) { Box(Modifier.padding(style.horizontalMargin, style.verticalMargin)) { content() } }
    // Reports true as soon as show returns, whatever the overlay does afterwards.
    onTooltipShown(true)
}
