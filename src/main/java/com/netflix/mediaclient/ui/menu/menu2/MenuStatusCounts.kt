/*
 * Draws a count as caption text on a round background, used as a badge in the friends menu row.
 * The caller's modifier comes first, so its padding lies outside the circle, while the 8dp
 * horizontal padding lies inside it.
 */
package com.netflix.mediaclient.ui.menu.menu2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.netflix.hawkins.consumer.tokens.Token
import text.Text
import theme.resolveColor
import typography.TextStyles

/** A round badge with a count (friends online). */
@Composable
internal fun MenuStatusCounts(count: Int, modifier: Modifier) {
    Text(
        text = count.toString(),
        modifier = modifier.background(resolveColor(Token.Color.ItemBackground), CircleShape).padding(horizontal = 8.dp),
        style = TextStyles.Caption,
    )
}
