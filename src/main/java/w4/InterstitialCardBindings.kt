/*
 * Two bindings of interstitial cards, each holding a scrolling root and its title text.
 */
package w4

import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.netflix.mediaclient.ui.widget.NetflixTextView

/** View binding of layout/interstitial_games_catalog_card.xml. */
class InterstitialGamesCatalogCardBinding(
    private val rootView: NestedScrollView,
    @JvmField val gamesCatalogCardTitle: NetflixTextView,
) : ViewBinding {
    /**
     * The root is typed as NestedScrollView, so callers get the scroll view without a cast.
     */
    override fun getRoot(): NestedScrollView = rootView
}

/** View binding of layout/interstitial_handles_card.xml. */
class InterstitialHandlesCardBinding(
    private val rootView: NestedScrollView,
    @JvmField val handleEducationCardTitle: NetflixTextView,
) : ViewBinding {
    /**
     * Same shape as the games catalog card binding, for the handles card.
     */
    override fun getRoot(): NestedScrollView = rootView
}
