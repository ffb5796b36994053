/*
 * Counts living activities and tells listeners when the count first leaves zero (visible) and when
 * it has stayed at zero for 500 ms (hidden). The delay lets one activity replace another without a
 * hidden-then-visible pair. The LinkedHashSet notifies listeners in registration order and ignores
 * a duplicate add.
 */
package com.netflix.mediaclient.ui

import android.os.Handler
import android.os.Looper
import com.netflix.mediaclient.Log

/**
 * Counts living activities and notifies listeners when the UI becomes visible or hidden.
 */
object UiVisibilityManager {
    private var activityCounter = 0
    private val listeners: MutableSet<UiVisibilityListener> = LinkedHashSet()
    private var uiVisible = false
    fun incrementActivityCounter() {
        // An increment inside the 500 ms window after reaching zero sends nothing, because
        // uiVisible was never cleared.
        if (activityCounter == 0 && !uiVisible) {
            Log.debug(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString(""))
            uiVisible = true
            for (listener in listeners) {
                listener.onNetflixUiVisibilityChange(true)
            }
        }
        activityCounter++
        Log.debug(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString("") + activityCounter)
    }

    fun decrementActivityCounter() {
        activityCounter--
        Log.debug(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString("") + activityCounter)
        if (activityCounter == 0) {
            val handler = Handler(Looper.getMainLooper())
            // Example: the count goes from 1 to 0, a new activity brings it back to 1 within 500
            // ms, and the posted check then finds it non-zero and does nothing.
            handler.postDelayed({ dispatchHidden() }, 500)
        }
    }

    fun registerUiVisibilityChangeListener(listener: UiVisibilityListener) {
        listeners.add(listener)
    }

    fun removeUiVisibilityChangeListener(listener: UiVisibilityListener) {
        listeners.remove(listener)
    }

    // Reports the UI as hidden only if no activity has been counted again in the meantime.
    private fun dispatchHidden() {
        // If the count reaches zero twice before either post runs, only the first check finds
        // uiVisible true.
        if (activityCounter == 0 && uiVisible) {
            Log.debug(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString(""))
            uiVisible = false
            for (listener in listeners) {
                listener.onNetflixUiVisibilityChange(false)
            }
        }
    }

    interface UiVisibilityListener {
        fun onNetflixUiVisibilityChange(visible: Boolean)
    }
}
