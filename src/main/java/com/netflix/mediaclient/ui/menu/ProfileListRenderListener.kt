/*
 * Reports when the profile avatar finishes rendering, forwarding each completion reason with the
 * fragment's activity to the reporter.
 */
package com.netflix.mediaclient.ui.menu

import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionListener
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionReason
import qoe.RenderCompletionReporter

class ProfileListRenderListener(
  private val fragment: MenuFragment
) : RenderCompletionListener {

  override fun onRenderEnded(reason: RenderCompletionReason) {
    // Skipped when the fragment has no activity.
    fragment.activity?.let { RenderCompletionReporter.report(it, reason) }
  }
}
