package com.netflix.nfgsdk.internal.qoe.api.navigation

/** Told when a screen part (an image, a list) has finished rendering, and how. */
fun interface RenderCompletionListener {
  fun onRenderEnded(reason: RenderCompletionReason)
}
