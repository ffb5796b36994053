/*
 * Keeps one TextView, added to the container at construction, titled with the sublist of the
 * list's top item. attach takes the RecyclerView showing this controller's models and refreshes
 * the title on each scroll and each model build.
 */
package com.netflix.mediaclient.ui.achievements

import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netflix.mediaclient.ui.achievements.epoxy_models.AchievementCardModel
import com.netflix.nfgsdk.R

/** Shows, over the list of all achievements, the title of the sublist (unlocked, locked) at its top. */
class SublistTitlesController(private val container: FrameLayout, private val controller: AchievementsEpoxyController) {
    enum class SublistType(@StringRes val title: Int) {
        UNLOCKED(R.string.achievement_list_title_unlocked),
        LOCKED(R.string.achievement_list_title_locked),
    }

    private val title = TextView(container.context).also { container.addView(it) }

    fun attach(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = update(recyclerView)
        })
        controller.addModelBuildListener { update(recyclerView) }
    }

    private fun update(recyclerView: RecyclerView) {
        // Without a LinearLayoutManager or a visible item this is NO_POSITION, clamped to 0 below,
        // so the first model decides.
        val first = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
        val models = controller.adapter.copyOfModels
        // If the top model is not a typed card, as with the offline notice, the first typed card
        // decides; with none the title is cleared.
        val type = (models.getOrNull(maxOf(first, 0)) as? AchievementCardModel)?.sublistType
            ?: models.firstNotNullOfOrNull { (it as? AchievementCardModel)?.sublistType }
        title.text = type?.let { container.context.getString(it.title) }
    }
}
