package com.netflix.mediaclient.util

import androidx.core.view.ViewCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

object TextInputAccessibility {
    /**
     * Gives an input field inflated inside [layout] an accessible touch size ([minSize] px) and the
     * layout's accessibility delegate, so its hint and error are read with the field.
     */
    @JvmStatic
    fun setInflatedViewAccessibilityDelegate(layout: TextInputLayout, minSize: Int, input: TextInputEditText) {
        input.minHeight = minSize
        input.minWidth = minSize
        ViewCompat.setAccessibilityDelegate(input, TextInputLayout.AccessibilityDelegate(layout))
    }
}
