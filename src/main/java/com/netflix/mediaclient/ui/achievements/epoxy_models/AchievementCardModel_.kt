/*
 * Declares the chained setters of an achievement card and implements them on the concrete model.
 * Each attribute setter calls onMutation before writing its field, which lets Epoxy reject changes
 * to a model already added to a controller; id goes straight to the base class. Equality and hash
 * combine the base model's with every attribute but fallbackImage, so swapping only the
 * placeholder drawable does not count as a change to the card.
 */
package com.netflix.mediaclient.ui.achievements.epoxy_models

import android.graphics.drawable.Drawable
import android.view.ViewParent
import com.netflix.mediaclient.ui.achievements.SublistTitlesController
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionListener

/** The builder of [AchievementCardModel] (the Epoxy model the adapter builds). */
interface AchievementCardModelBuilder {
    fun id(id: CharSequence?): AchievementCardModelBuilder
    fun achievementImageUrl(achievementImageUrl: String?): AchievementCardModelBuilder
    fun fallbackImage(fallbackImage: Drawable?): AchievementCardModelBuilder
    fun title(title: String?): AchievementCardModelBuilder
    fun description(description: String?): AchievementCardModelBuilder
    fun statusText(statusText: Pair<String, String>?): AchievementCardModelBuilder
    fun background(background: Drawable?): AchievementCardModelBuilder
    fun sublistType(sublistType: SublistTitlesController.SublistType?): AchievementCardModelBuilder
    fun opacity(opacity: Float): AchievementCardModelBuilder
    fun highlight(highlight: Boolean): AchievementCardModelBuilder
    fun posInSublist(posInSublist: Int): AchievementCardModelBuilder
    fun renderCompletionListener(renderCompletionListener: RenderCompletionListener?): AchievementCardModelBuilder
}

/** The concrete [AchievementCardModel]: holder creation, attribute setters, and equality over the attributes. */
class AchievementCardModel_ : AchievementCardModel(), AchievementCardModelBuilder {
    /**
     * Epoxy asks for a fresh holder for each new view; the Holder type comes from
     * AchievementCardModel.
     */
    override fun createNewHolder(parent: ViewParent) = Holder()

    /**
     * The narrowed return type lets a chain starting with id go on with this class's setters.
     */
    override fun id(id: CharSequence?): AchievementCardModel_ = apply { super.id(id) }
    override fun achievementImageUrl(achievementImageUrl: String?) = apply { onMutation(); this.achievementImageUrl = achievementImageUrl }
    override fun fallbackImage(fallbackImage: Drawable?) = apply { onMutation(); this.fallbackImage = fallbackImage }
    override fun title(title: String?) = apply { onMutation(); this.title = title }
    override fun description(description: String?) = apply { onMutation(); this.description = description }
    override fun statusText(statusText: Pair<String, String>?) = apply { onMutation(); this.statusText = statusText }
    override fun background(background: Drawable?) = apply { onMutation(); this.background = background }
    override fun sublistType(sublistType: SublistTitlesController.SublistType?) = apply { onMutation(); this.sublistType = sublistType }
    override fun opacity(opacity: Float) = apply { onMutation(); this.opacity = opacity }
    override fun highlight(highlight: Boolean) = apply { onMutation(); this.highlight = highlight }
    override fun posInSublist(posInSublist: Int) = apply { onMutation(); this.posInSublist = posInSublist }
    override fun renderCompletionListener(renderCompletionListener: RenderCompletionListener?) =
        apply { onMutation(); this.renderCompletionListener = renderCompletionListener }

    // fallbackImage is not compared (DoNotHash)
    private fun attributes(): List<Any?> = listOf(
        achievementImageUrl, title, description, statusText, background, sublistType, opacity, highlight,
        posInSublist, renderCompletionListener,
    )

    /**
     * Only this exact class qualifies: a base AchievementCardModel that is not an
     * AchievementCardModel_ is never equal to one.
     */
    override fun equals(other: Any?): Boolean =
        other is AchievementCardModel_ && super.equals(other) && attributes() == other.attributes()

    /**
     * Mixes the base hash with the attribute list's hash by the usual factor 31, so models equal
     * above hash alike.
     */
    override fun hashCode(): Int = 31 * super.hashCode() + attributes().hashCode()
}
