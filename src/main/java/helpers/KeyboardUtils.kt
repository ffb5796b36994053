package helpers

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/** Keyboard helpers of the sign-in screens. */
object KeyboardUtils {
    /** Hides the soft keyboard shown for [view]. */
    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Hides the soft keyboard shown for the fragment's window. */
    @JvmStatic
    fun hideKeyboard(fragment: Fragment) {
        fragment.view?.let { hideKeyboard(it) }
    }
}
