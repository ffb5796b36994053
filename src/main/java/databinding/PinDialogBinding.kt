/*
 * Holds views of the PIN dialog that have already been found: the input field, its message, an
 * error icon, a progress bar and the forgot text. getRoot returns the ConstraintLayout it was
 * given.
 */
package databinding

import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.netflix.mediaclient.ui.widget.NetflixTextView

/** View binding of layout/pin_dialog.xml. */
class PinDialogBinding(
    private val rootView: ConstraintLayout,
    @JvmField val progressBar: ProgressBar,
    @JvmField val forgot: NetflixTextView,
    @JvmField val errorIcon: ImageView,
    @JvmField val pinInput: EditText,
    @JvmField val pinMessage: NetflixTextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
