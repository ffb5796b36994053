package com.netflix.mediaclient.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.WindowManager
import androidx.core.graphics.Insets
import androidx.core.view.DisplayCutoutCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Hides the system status and navigation bars (full screen mode).
 */
fun Activity.hideSystemBars() {
    // Allow content to draw behind system bars
    WindowCompat.setDecorFitsSystemWindows(window, false)

    // Let content extend into the display cutout on the short edges
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }

    // Hide status bar and navigation bar; a swipe shows them transiently
    val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
    windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    windowInsetsController.systemBarsBehavior =
        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}

/**
 * Gets the system bar (status bar and navigation bar) insets from WindowInsets.
 * Returns null if insets are not available.
 */
fun Activity.getSystemBarInsets(): Insets? {
    val rootWindowInsets = window.decorView.rootWindowInsets
    return if (rootWindowInsets == null) {
        null
    } else {
        val insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(
            rootWindowInsets,
            window.decorView
        )
        insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
    }
}

/**
 * Gets the navigation bar insets from WindowInsets.
 * Returns null if insets are not available.
 */
fun Activity.getNavigationBarInsets(): Insets? {
    val rootWindowInsets = window.decorView.rootWindowInsets
    return if (rootWindowInsets == null) {
        null
    } else {
        val insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(
            rootWindowInsets,
            window.decorView
        )
        insetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars())
    }
}

/**
 * Gets the display cutout (notch, punch-hole, etc.) from WindowInsets.
 * Returns null if no cutout or insets not available.
 */
fun Activity.getDisplayCutout(): DisplayCutoutCompat? {
    val rootWindowInsets = window.decorView.rootWindowInsets
    return rootWindowInsets?.let {
        WindowInsetsCompat.toWindowInsetsCompat(it).displayCutout
    }
}

/**
 * Gets the window bounds using the WindowMetrics API (Android 11+)
 * or falls back to display metrics for older versions.
 */
fun Activity.getWindowBounds(): Rect {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val metrics = windowManager.currentWindowMetrics
        metrics.bounds
    } else {
        @Suppress("DEPRECATION")
        Rect(
            0, 0,
            resources.displayMetrics.widthPixels,
            resources.displayMetrics.heightPixels
        )
    }
}

/**
 * Gets the app's icon drawable.
 */
fun Context.getAppIconDrawable(): Drawable {
    return applicationInfo.loadIcon(packageManager)
}

/**
 * Gets the app's icon resource ID.
 */
fun Context.getAppIconResId(): Int {
    return applicationInfo.icon
}
