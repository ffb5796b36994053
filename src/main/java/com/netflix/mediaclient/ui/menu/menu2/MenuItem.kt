/*
 * Builds the rows of the in-game menu in Compose. A base MenuItem row holds an icon, a one-line
 * label and an optional trailing slot. Two specialisations fill that slot, one for achievements
 * and one for friends. The achievements row adds an unlocked-over-total count pushed to the right
 * edge. The friends row animates a status badge and a count label in and out with a shared springy
 * scale-and-fade transition.
 */
package com.netflix.mediaclient.ui.menu.menu2

import android.icu.text.MessageFormat
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.netflix.games.progression.achievements.uiInfra.api.models.AchievementCount
import com.netflix.hawkins.consumer.icons.HawkinsIcon
import com.netflix.hawkins.consumer.tokens.Token.Color
import com.netflix.mediaclient.ui.menu.decryptString
import com.netflix.mediaclient.util.addTestTag
import com.netflix.nfgsdk.R
import iconography.Icon
import iconography.IconSize
import spacing.Gap
import text.Text
import theme.resolveColor
import typography.TextStyles

const val TEST_TAG_MENU_ITEM_ACHIEVEMENTS = ""
const val TEST_TAG_MENU_ITEM_FRIENDS = ""

/**
 * A damping ratio of 0.2 is well below 1, so the scale overshoots and oscillates before settling,
 * which gives a bouncy pop. The stiffness of 400 sets how quickly it settles.
 */
private val spec = spring<Float>(dampingRatio = 0.2f, stiffness = 400f)
/**
 * Items start at 75% size and spring to full size while fading in; the exit reverses this. Both
 * AnimatedVisibility blocks in MenuItemFriends share these transitions.
 */
private val enterTransition = scaleIn(spec, 0.75f) + fadeIn()
private val exitTransition = scaleOut(spec, 0.75f) + fadeOut()

@Composable
internal fun MenuItem(
    icon: HawkinsIcon,
    text: String,
    modifier: Modifier = Modifier,
    content: (@Composable RowScope.() -> Unit)? = null,
) {
    // One colour token is used for both the icon and the label so they always match.
    val contentColor = Color.ItemForeground
    // Modifier order matters here. The clip comes before background so the fill follows the 8dp
    // rounded corners. The padding comes after background so it is inner padding inside the fill.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(resolveColor(Color.ItemBackground))
            .padding(horizontal = 12.dp, vertical = 16.dp)
            .semantics { setMenuItemDescription() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no description of its own; the row's semantics supplies one description for
        // the whole item.
        Icon(
            value = icon,
            contentDescription = null,
            size = IconSize.Standard,
            color = contentColor,
        )
        // Fixed 12dp gap between the icon and the label.
        Gap(12.dp, Modifier)
        // The label is capped at one line with an ellipsis, which keeps every row a single text
        // line tall.
        Text(
            text = text,
            color = contentColor,
            style = TextStyles.Label,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            maxLines = 1,
        )
        // Trailing content runs in the row's RowScope, so callers can use weight to push items to
        // the end, as both specialisations do.
        content?.invoke(this)
    }
}

/**
 * Achievements row: with a null count or a total of 0 it shows only the icon and the label.
 */
@Composable
internal fun MenuItemAchievements(
    modifier: Modifier = Modifier,
    count: AchievementCount?,
) {
    MenuItem(
        modifier = modifier.addTestTag(decryptString("")),
        icon = HawkinsIcon.Achievements,
        text = decryptString(""),
    ) {
        count
            ?.takeIf { it.totalCount > 0 }
            ?.let {
                // ICU MessageFormat fills named placeholders from the map, so the translated
                // string decides where the two numbers go and in which order. For example, 3 and
                // 10 are passed as "3" and "10".
                val achievementsCountText = MessageFormat.format(
                    stringResource(R.string.achievement_count_unlock_over_total),
                    mapOf(
                        decryptString("") to it.unlockedCount.toString(),
                        decryptString("") to it.totalCount.toString()
                    )
                )

                // The 12dp minimum keeps a gap between the label and the count even when the label
                // is long; the unspecified maximum lets the weight take all the rest.
                val remainingWidth = Modifier.widthIn(
                    min = 12.dp,
                    max = Dp.Unspecified,
                )
                // weight(1f) takes the leftover width and pushes the count to the right edge.
                Spacer(modifier = Modifier.weight(1f).then(remainingWidth))

                Text(
                    text = achievementsCountText,
                    style = TextStyles.Caption,
                    maxLines = 1,
                )
            }
    }
}

/**
 * Friends row: two counts, each shown only while it is positive.
 */
@Composable
internal fun MenuItemFriends(
    statusCount: Int,
    labelCount: Int,
    modifier: Modifier = Modifier,
) {
    MenuItem(
        modifier = modifier.addTestTag(decryptString("")),
        icon = HawkinsIcon.Friends,
        text = decryptString(""),
    ) {
        // The badge sits right after the label. When statusCount drops to 0 it springs out instead
        // of vanishing at once.
        AnimatedVisibility(
            visible = statusCount > 0,
            enter = enterTransition,
            exit = exitTransition,
        ) {
            MenuStatusCounts(
                statusCount,
                Modifier.padding(start = 12.dp),
            )
        }

        // The weighted spacer pushes the label count to the end whether or not the badge is
        // visible.
        Spacer(modifier = Modifier.weight(1f))

        AnimatedVisibility(
            visible = labelCount > 0,
            enter = enterTransition,
            exit = exitTransition,
        ) {
            // For example, a labelCount of 5 shows "5" followed by the appended text.
            Text(
                text = labelCount.toString() + decryptString(""),
                modifier = Modifier.padding(start = 12.dp),
                style = TextStyles.Caption,
            )
        }
    }
}

/**
 * Sets one content description for the whole row, which accessibility services read instead of the
 * icon.
 */
private fun SemanticsPropertyReceiver.setMenuItemDescription() {
    contentDescription = decryptString("")
}
