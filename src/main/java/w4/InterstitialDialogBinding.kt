/*
 * Holds the interstitial dialog's card root, its pager and tabs, and its back, next, done and
 * close buttons, for code that steps through the interstitial pages.
 */
package w4

import android.widget.ImageButton
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.netflix.mediaclient.ui.widget.NetflixTextButton

/** View binding of layout/interstitial_viewpager_layout.xml. */
class InterstitialDialogBinding(
    private val rootView: CardView,
    @JvmField val backButton: NetflixTextButton,
    @JvmField val closeButton: ImageButton,
    @JvmField val doneButton: NetflixTextButton,
    @JvmField val interstitialPager: ViewPager2,
    @JvmField val interstitialTabLayout: TabLayout,
    @JvmField val nextButton: NetflixTextButton,
) : ViewBinding {
    /**
     * The root is typed as CardView, so callers reach the card directly without a cast.
     */
    override fun getRoot(): CardView = rootView
}
