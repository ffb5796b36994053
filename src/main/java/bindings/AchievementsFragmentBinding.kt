package bindings

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.airbnb.epoxy.EpoxyRecyclerView
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.mediaclient.ui.widget.NetflixTextView

/** The views of achievements_fragment (a view binding). */
class AchievementsFragmentBinding(
    val scrollRoot: NestedScrollView,
    val countLabel: NetflixTextView,
    val allAchievementsList: EpoxyRecyclerView?,
    val backButton: NetflixImageView,
    val lockedTitle: TitleItemBinding?,
    val unlockedTitle: TitleItemBinding?,
    val lockedList: EpoxyRecyclerView?,
    val offlineGroup: LinearLayout?,
    val sublistTitles: FrameLayout?,
    val unlockedList: EpoxyRecyclerView?,
)

/** A sublist title of achievements_fragment (a view binding). */
class TitleItemBinding(val root: NetflixTextView, val text: NetflixTextView)
