/*
 * A view that first shows a short notice button and reveals the full disclosure text when the
 * button is tapped. The constructor inflates the layout into itself. Outside the layout editor, it
 * then fills the button and the disclosure, makes the disclosure's links work, and sets up a click
 * that swaps the two views' visibility and calls onExpandListener.
 */
package com.netflix.mediaclient.ui.auth.login

import android.content.Context
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.netflix.mediaclient.ui.widget.NetflixTextButton
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.mediaclient.util.StringUtils
import com.netflix.nfgsdk.R
import t2.TextViewUtils
import w4.RecaptchaDisclaimerBinding

class RecaptchaDisclaimer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    private val expandButton: NetflixTextButton
    private val disclosureText: NetflixTextView
    /**
     * Invoked on the tap that reveals the disclosure; when null, the reveal happens with no
     * callback.
     */
    var onExpandListener: (() -> Unit)? = null

    init {
        val binding = RecaptchaDisclaimerBinding.inflate(LayoutInflater.from(context), this)
        expandButton = binding.learnMoreButton
        disclosureText = binding.disclosureText

        orientation = VERTICAL

        // In the layout editor preview the inflated layout is left untouched, so no text or
        // visibility is set there.
        if (!isInEditMode()) {
            setupClickableLearnMore()
            val spanned = StringUtils.toSpanned(context.getString(R.string.tou_recaptcha_disclosure_v2)) as Spannable
            TextViewUtils.setSpannableText(disclosureText, spanned)
            // LinkMovementMethod makes links inside the spanned disclosure respond to taps.
            disclosureText.setMovementMethod(LinkMovementMethod.getInstance())
        }
    }

    /**
     * Puts the view in its collapsed state: disclosure hidden, and the button showing the two
     * strings joined by a space. Calling it again after an expand collapses the view and
     * re-registers the click.
     */
    fun setupClickableLearnMore() {
        val prefix = context.getString(R.string.tou_recaptcha_notbot_v2)
        val learnMore = context.getString(R.string.tou_recaptcha_learnmore)
        val spanned = StringUtils.toSpanned(prefix + " " + learnMore)
        expandButton.setText(spanned)

        disclosureText.setVisibility(View.GONE)
        expandButton.setVisibility(View.VISIBLE)

        expandButton.setOnClickListener {
            disclosureText.setVisibility(View.VISIBLE)
            expandButton.setVisibility(View.GONE)
            onExpandListener?.invoke()
            // Removing the listener means the reveal and onExpandListener run only once per
            // collapse.
            expandButton.setOnClickListener(null)
        }
    }
}
