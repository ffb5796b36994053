/*
 * Turns an AchievementsState into Epoxy card models on each build. When offline, every card is
 * dimmed by an opacity read from a resource, and with sublists an offline notice comes first.
 * Cards are grouped unlocked then locked, each carrying its group and index in it, which
 * SublistTitlesController reads to title the visible group; without sublists there is one group
 * with a null type.
 */
package com.netflix.mediaclient.ui.achievements

import android.content.Context
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.TypedEpoxyController
import com.netflix.mediaclient.ui.achievements.epoxy_models.achievementCard
import com.netflix.mediaclient.ui.achievements.epoxy_models.offline
import com.netflix.nfgsdk.R

/**
 * Builds the cards of one achievements list. [recentIds] are highlighted; with [withSublists] the list
 * holds the unlocked then the locked achievements, each card knowing its sublist, and an offline card
 * leads the list when offline.
 */
class AchievementsEpoxyController @JvmOverloads constructor(
    private val context: Context,
    private val recentIds: HashSet<String>? = null,
    private val withSublists: Boolean = false,
) : TypedEpoxyController<AchievementsState>() {

    override fun buildModels(state: AchievementsState) {
        val opacity = if (state.offline) {
            // getValue resolves the resource into the TypedValue and float reads it; online cards
            // keep full opacity 1.
            android.util.TypedValue().also { context.resources.getValue(R.integer.achievement_card_offline_opacity, it, true) }.float
        } else 1f
        if (withSublists && state.offline) offline { id("offline") }
        val lists = if (withSublists) {
            listOf(
                SublistTitlesController.SublistType.UNLOCKED to state.achievements.filter { it.unlocked },
                SublistTitlesController.SublistType.LOCKED to state.achievements.filterNot { it.unlocked },
            )
        } else {
            listOf(null to state.achievements)
        }
        for ((type, achievements) in lists) {
            // index restarts in each group: two unlocked and one locked card get positions 0, 1,
            // then 0.
            achievements.forEachIndexed { index, achievement ->
                val status = context.getString(
                    if (achievement.unlocked) R.string.achievement_status_unlocked else R.string.achievement_status_locked
                )
                achievementCard {
                    id(achievement.id)
                    achievementImageUrl(achievement.imageUrl)
                    fallbackImage(ContextCompat.getDrawable(context, R.drawable.ic_achievement_placeholder))
                    title(achievement.title)
                    description(achievement.description)
                    // The same status string fills both halves of the pair.
                    statusText(status to status)
                    sublistType(type)
                    posInSublist(index)
                    opacity(opacity)
                    // A null recentIds highlights no card.
                    highlight(recentIds?.contains(achievement.id) == true)
                }
            }
        }
    }
}
