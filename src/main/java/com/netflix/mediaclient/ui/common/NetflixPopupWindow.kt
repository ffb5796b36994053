/*
 * Provides a base popup that sits in a screen corner clear of the display cutout and system bars,
 * and dismisses itself when the activity it was last shown on finishes. show registers
 * application-wide activity lifecycle callbacks once, computes a location from gravity, margins
 * and insets, and asks the subclass to rebuild its content for that activity. It then shows the
 * popup over the activity's content view, waiting for that view to attach if needed. The callbacks
 * match activities by hashCode, and dismiss unregisters them so the next show registers again.
 */
package com.netflix.mediaclient.ui.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.graphics.Insets
import androidx.core.view.DisplayCutoutCompat
import com.netflix.mediaclient.util.getDisplayCutout
import com.netflix.mediaclient.util.getSystemBarInsets
import com.netflix.nfgsdk.R
import p2.SimpleActivityLifecycleCallbacks

abstract class NetflixPopupWindow(protected val context: Context) : PopupWindow() {
    /**
     * Lifecycle callbacks can only be registered on the Application, so the context's application
     * context is cast to it; the cast throws if it is not one.
     */
    protected val application = context.applicationContext as Application
    /**
     * Holds the location from the latest show; NONE until then.
     */
    var popupWindowLocation = PopupWindowLocation.NONE
    private var registered = false
    /**
     * Identifies the tracked activity by hashCode; -1 means none has been shown yet.
     */
    private var currentActivityHash = -1

    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Not focusable, so key input and focus stay with the activity's own window.
        isFocusable = false
        animationStyle = R.style.SdkNotificationAnimation
    }

    override fun dismiss() {
        // Unregistering here, and resetting the flag below, lets a later show register again; the
        // lifecycle callbacks also end up here.
        application.unregisterActivityLifecycleCallbacks(applicationLifecycleCallbacks)
        registered = false
        super.dismiss()
    }

    /**
     * Subclasses may override either margin; by default both use the same dimension.
     */
    open val verticalMargin: Int
        get() = context.resources.getDimensionPixelSize(R.dimen.overlay_component_margin)

    open val horizontalMargin: Int
        get() = context.resources.getDimensionPixelSize(R.dimen.overlay_component_margin)

    fun show(activity: Activity, gravity: Int = Gravity.TOP or Gravity.RIGHT) {
        // Registration happens once per show and dismiss cycle; showing again on another activity
        // without dismissing only updates the tracked hash below.
        if (!registered) {
            application.registerActivityLifecycleCallbacks(applicationLifecycleCallbacks)
            registered = true
            currentActivityHash = activity.hashCode()
        }
        // Recomputed on every show because cutout and system bar insets can differ between
        // activities.
        popupWindowLocation = PopupWindowLocation.createLocationWithMarginAndCutout(
            gravity,
            verticalMargin,
            horizontalMargin,
            activity.getDisplayCutout(),
            activity.getSystemBarInsets()
        )
        // Update content view to the context of the current activity before showing it.
        updateContentView(activity)
        // Updated on every show so the callbacks follow the most recent activity, not the first
        // one.
        currentActivityHash = activity.hashCode()
        val anchor = activity.findViewById<View>(android.R.id.content)
        // showAtLocation needs the anchor's window, so a detached anchor defers showing until it
        // attaches.
        if (anchor.isAttachedToWindow) {
            showAtLocation(
                anchor,
                popupWindowLocation.gravity,
                popupWindowLocation.x,
                popupWindowLocation.y
            )
        } else {
            anchor.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    showAtLocation(
                        anchor,
                        popupWindowLocation.gravity,
                        popupWindowLocation.x,
                        popupWindowLocation.y
                    )
                    // Removed after the first attach so the popup is shown once per show call.
                    anchor.removeOnAttachStateChangeListener(this)
                }

                override fun onViewDetachedFromWindow(view: View) {
                }
            })
        }
    }

    abstract fun updateContentView(context: Context)

    private val applicationLifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : SimpleActivityLifecycleCallbacks() {
        override fun onActivityDestroyed(activity: Activity) {
            if (activity.hashCode() == currentActivityHash) {
                dismiss()
            }
        }

        // A finishing activity is paused before it is destroyed, so the popup is dismissed at that
        // earlier point.
        override fun onActivityPaused(activity: Activity) {
            if (activity.isFinishing) {
                if (activity.hashCode() == currentActivityHash) {
                    dismiss()
                }
            }
        }
    }

    data class PopupWindowLocation(var gravity: Int, var x: Int, var y: Int) {
        companion object {
            /**
             * Sentinel with every field set to -1, returned for unsupported gravities.
             */
            val NONE = PopupWindowLocation(-1, -1, -1)

            /**
             * Each offset is the larger of the cutout safe inset and the system bar inset on that
             * edge, plus the margin. For example, with TOP or RIGHT, a right safe inset of 0, a
             * right bar inset of 48 and a horizontal margin of 16, x is 64. A top safe inset of
             * 80, a top bar inset of 60 and a vertical margin of 16 give a y of 96.
             */
            fun createLocationWithMarginAndCutout(
                expectedGravity: Int,
                verticalMargin: Int,
                horizontalMargin: Int,
                displayCutoutCompat: DisplayCutoutCompat?,
                systemBarsInset: Insets?
            ): PopupWindowLocation {
                // Only the four corner combinations built from TOP, BOTTOM, LEFT and RIGHT match;
                // any other gravity, including START or END, returns NONE.
                return when (expectedGravity) {
                    Gravity.TOP or Gravity.RIGHT -> {
                        PopupWindowLocation(
                            expectedGravity,
                            (displayCutoutCompat?.safeInsetRight ?: 0).coerceAtLeast(systemBarsInset?.right ?: 0) + horizontalMargin,
                            (displayCutoutCompat?.safeInsetTop ?: 0).coerceAtLeast(systemBarsInset?.top ?: 0) + verticalMargin
                        )
                    }
                    Gravity.TOP or Gravity.LEFT -> {
                        PopupWindowLocation(
                            expectedGravity,
                            (displayCutoutCompat?.safeInsetLeft ?: 0).coerceAtLeast(systemBarsInset?.left ?: 0) + horizontalMargin,
                            (displayCutoutCompat?.safeInsetTop ?: 0).coerceAtLeast(systemBarsInset?.top ?: 0) + verticalMargin
                        )
                    }
                    Gravity.BOTTOM or Gravity.RIGHT -> {
                        PopupWindowLocation(
                            expectedGravity,
                            (displayCutoutCompat?.safeInsetRight ?: 0).coerceAtLeast(systemBarsInset?.right ?: 0) + horizontalMargin,
                            (displayCutoutCompat?.safeInsetBottom ?: 0).coerceAtLeast(systemBarsInset?.bottom ?: 0) + verticalMargin
                        )
                    }
                    Gravity.BOTTOM or Gravity.LEFT -> {
                        PopupWindowLocation(
                            expectedGravity,
                            (displayCutoutCompat?.safeInsetLeft ?: 0).coerceAtLeast(systemBarsInset?.left ?: 0) + horizontalMargin,
                            (displayCutoutCompat?.safeInsetBottom ?: 0).coerceAtLeast(systemBarsInset?.bottom ?: 0) + verticalMargin
                        )
                    }
                    else -> NONE
                }
            }
        }
    }
}
