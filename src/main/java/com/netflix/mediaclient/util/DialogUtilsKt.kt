package com.netflix.mediaclient.util

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog

/**
 * Shows an AlertDialog and makes every view in its window inherit its layout direction.
 *
 * @return The shown dialog
 */
fun AlertDialog.showDialog(): Dialog {
    show()

    // Let every view inherit its layout direction from its parent
    window?.decorView?.let { decorView ->
        if (decorView is ViewGroup) {
            decorView.setRtlLayoutDirection()
        }
    }

    return this
}

/**
 * Recursively sets the layout direction to inherit for all child views
 * in a ViewGroup.
 */
fun ViewGroup.setRtlLayoutDirection() {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        child?.layoutDirection = View.LAYOUT_DIRECTION_INHERIT
        if (child is ViewGroup) {
            child.setRtlLayoutDirection()
        }
    }
}
