/*
 * Forwards every finished edit of the handle field to IdentityFragment.validateHandle; the
 * callbacks before and during a change do nothing.
 */
package com.netflix.mediaclient.ui.identity

import android.text.Editable
import android.text.TextWatcher

/** Validates the handle each time its text changes. */
class IdentityTextWatcher(private val fragment: IdentityFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A null Editable is validated as empty text.
        fragment.validateHandle(s?.toString() ?: "")
    }
}
