/*
 * Binds the reCAPTCHA disclaimer, a merge layout, to its disclosure text and learn-more button
 * after inflating it into a parent.
 */
package w4

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.netflix.mediaclient.ui.widget.NetflixTextButton
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.nfgsdk.R

/** View binding of layout/recaptcha_disclaimer.xml (a merge layout). */
class RecaptchaDisclaimerBinding private constructor(
    private val rootView: ViewGroup,
    @JvmField val disclosureText: NetflixTextView,
    @JvmField val learnMoreButton: NetflixTextButton,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): RecaptchaDisclaimerBinding {
            // Merge layouts need a parent to attach to, so the views go straight into parent.
            inflater.inflate(R.layout.recaptcha_disclaimer, parent)
            // The parent serves as the root, and both views are looked up in it.
            return RecaptchaDisclaimerBinding(parent, parent.findViewById(R.id.disclosure_text), parent.findViewById(R.id.learn_more_button))
        }
    }
}
