/*
 * Holds views that have already been found: a scroll-view root with a title and an included
 * profile card, whose avatar and profile name sit in their own ConstraintLayout binding. Neither
 * class inflates anything; each only returns the root it was built with.
 */
package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.mediaclient.ui.widget.NetflixTextView

/** View binding of layout/interstitial_profile_card.xml. */
class InterstitialProfileCardBinding(
    private val rootView: NestedScrollView,
    @JvmField val profileCard: ProfileCardBinding,
    @JvmField val title: NetflixTextView,
) : ViewBinding {
    override fun getRoot(): NestedScrollView = rootView
}

/** View binding of the profile card included in interstitial_profile_card. */
class ProfileCardBinding(
    private val rootView: ConstraintLayout,
    @JvmField val avatar: NetflixImageView,
    @JvmField val profileName: NetflixTextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
