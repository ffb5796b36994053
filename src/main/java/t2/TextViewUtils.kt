package t2

import android.text.Spannable
import android.widget.TextView

object TextViewUtils {
    /** Shows [text] keeping its spans (links, styles) live. */
    @JvmStatic
    fun setSpannableText(view: TextView, text: Spannable) {
        view.setText(text, TextView.BufferType.SPANNABLE)
    }
}
