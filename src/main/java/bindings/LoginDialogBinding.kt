/*
 * Holds the login dialog's views: the root FrameLayout, the nested form binding, and the status
 * group and message.
 */
package bindings

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.netflix.mediaclient.ui.widget.NetflixTextView

/** View binding of layout/login_layout.xml. */
class LoginDialogBinding(
    private val rootView: FrameLayout,
    @JvmField val form: LoginFormBinding,
    @JvmField val statusGroup: LinearLayout,
    @JvmField val statusMessage: NetflixTextView,
) : ViewBinding {
    /**
     * Narrows ViewBinding's root type, so callers need no cast.
     */
    override fun getRoot(): FrameLayout = rootView
}
