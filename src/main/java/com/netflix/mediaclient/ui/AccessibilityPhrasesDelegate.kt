package com.netflix.mediaclient.ui

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * A delegate to customize accessibility action phrases.
 * @property actionLabel The label to set for [AccessibilityNodeInfoCompat.ACTION_CLICK].
 * The default click handling to the host view is kept, this just overrides the phrase.
 * @property hintText hint text set on the node.
 */
class AccessibilityPhrasesDelegate(
  private val actionLabel: String?,
  private val hintText: String?
) : AccessibilityDelegateCompat() {

  override fun onInitializeAccessibilityNodeInfo(
    host: View,
    info: AccessibilityNodeInfoCompat
  ) {
    super.onInitializeAccessibilityNodeInfo(host, info)
    actionLabel?.let {
      info.addAction(
        AccessibilityNodeInfoCompat.AccessibilityActionCompat(
          AccessibilityNodeInfoCompat.ACTION_CLICK,
          it
        )
      )
    }
    hintText?.let { info.hintText = it }
  }
}
