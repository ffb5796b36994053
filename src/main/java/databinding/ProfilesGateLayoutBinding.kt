/*
 * Holds the profiles gate's scroll-view root, its inner ConstraintLayout and the Flow helper
 * profilesFlow; getRoot returns the scroll view.
 */
package databinding

import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding

/** View binding of layout/profiles_gate_layout.xml. */
class ProfilesGateLayoutBinding(
    private val rootView: NestedScrollView,
    @JvmField val constraintLayout: ConstraintLayout,
    @JvmField val profilesFlow: Flow,
) : ViewBinding {
    override fun getRoot(): NestedScrollView = rootView
}
