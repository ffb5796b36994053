/*
 * Holds the welcome dialog's scrolling root and its next and privacy buttons.
 */
package w4

import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.netflix.mediaclient.ui.widget.NetflixTextButton

/** View binding of layout/welcome_games_layout.xml. */
class WelcomeDialogBinding(
    private val rootView: NestedScrollView,
    @JvmField val nextButton: NetflixTextButton,
    @JvmField val privacy: NetflixTextButton,
) : ViewBinding {
    /**
     * The root is typed as NestedScrollView, so callers need no cast.
     */
    override fun getRoot(): NestedScrollView = rootView
}
