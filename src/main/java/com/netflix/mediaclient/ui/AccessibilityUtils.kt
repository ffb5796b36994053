package com.netflix.mediaclient.ui

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.netflix.nfgsdk.R

/** Accessibility helpers of the SDK's screens. */
object AccessibilityUtils {
    enum class RoleDescription(val textRes: Int) {
        BUTTON(R.string.accessibility_role_button)
    }

    /** Makes screen readers announce [view] as [role]. */
    @JvmStatic
    fun setAccessibilityRoleDescription(view: View, role: RoleDescription) {
        val text = view.context.getString(role.textRes)
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.roleDescription = text
            }
        })
    }

    /** Replaces the phrase read for a click on this view (and its hint) with the given ones. */
    fun View.modifyAccessibilityPhrases(customPhrase: String? = null, hintText: String? = null) {
        ViewCompat.setAccessibilityDelegate(this, AccessibilityPhrasesDelegate(customPhrase, hintText))
    }
}
