package databinding

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView
import com.netflix.mediaclient.ui.profiles_gate.ProfileView
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.mediaclient.ui.widget.NetflixTextButton
import com.netflix.mediaclient.ui.widget.NetflixTextView

/** The views of menu_fragment (a view binding). */
class MenuFragmentBinding(
    val root: View,
    val aboutDevice: AboutDeviceBinding,
    val accountSettings: NetflixTextButton,
    val achievementCountGroup: AchievementCountGroupBinding,
    val closeButton: NetflixImageView,
    val communityGuidelinesSettings: NetflixTextButton,
    val gameDiscoveryPage: ComposeView,
    val helpSettings: NetflixTextButton,
    val manageGameHandleButton: NetflixTextButton,
    val menuLayout: View,
    val menuItemsContainer: ConstraintLayout,
    val profileView: ProfileView,
    val signOutSetting: NetflixTextButton,
    val switchProfileButton: NetflixTextButton,
)

/** The about-device block of menu_fragment. */
class AboutDeviceBinding(
    val root: ConstraintLayout,
    val deviceEsn: NetflixTextView,
    val gameAppBuildVersion: NetflixTextView,
    val gameAppVersion: NetflixTextView,
    val ngpUserVer: NetflixTextView,
)

/** The achievement count card of menu_fragment. */
class AchievementCountGroupBinding(
    val root: MaterialCardView,
    val achievementCount: NetflixTextView,
    val achievementCountGroup: MaterialCardView,
)
