/*
 * Binds the identity screen's views. bind looks up each view by id in the inflated root and passes
 * it to the private constructor, so a binding can only be obtained through bind. The root itself
 * must be a LinearLayout, or the cast throws ClassCastException.
 */
package com.netflix.nfgsdk.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.netflix.nfgsdk.R

/** View binding of layout/identity_fragment.xml. */
class IdentityFragmentBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val handleToolbar: Toolbar,
    @JvmField val handleTitle: TextView,
    @JvmField val handleDesc: TextView,
    @JvmField val handleEntryContainer: LinearLayout,
    @JvmField val handleTextInputLayout: TextInputLayout,
    @JvmField val handleInputField: TextInputEditText,
    @JvmField val loadingView: ProgressBar?,
    @JvmField val suggestHandleButton: AppCompatImageButton,
    @JvmField val handleHelperText: TextView,
    @JvmField val handleTextCounter: TextView,
    @JvmField val learnMoreButton: TextView,
    @JvmField val handleCreationButton: Button,
    @JvmField val loadingIndicator: ProgressBar,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): IdentityFragmentBinding {
            // Looks up a required view. A missing id throws NullPointerException naming the
            // resource, so a mismatch between layout and binding fails inside bind instead of
            // later.
            fun <T : View> find(id: Int): T =
                view.findViewById(id) ?: throw NullPointerException("Missing view: " + view.resources.getResourceName(id))
            // The arguments follow the constructor's order. Only loading_view uses a plain
            // findViewById, so it may be null, which matches its nullable field.
            return IdentityFragmentBinding(
                view as LinearLayout, find(R.id.handle_toolbar), find(R.id.handle_title), find(R.id.handle_desc),
                find(R.id.handle_entry_container), find(R.id.handle_text_input_layout), find(R.id.handle_input_field),
                view.findViewById(R.id.loading_view), find(R.id.suggest_handle_button), find(R.id.handle_helper_text),
                find(R.id.handle_text_counter), find(R.id.learn_more_button), find(R.id.handle_creation_button),
                find(R.id.loading_indicator),
            )
        }
    }
}
