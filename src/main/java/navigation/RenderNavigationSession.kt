package navigation

import com.netflix.cl.model.event.session.action.RenderNavigationLevel
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionReason

/** The render-navigation session of one screen: the open level, ended once with a reason. */
class RenderNavigationSession {
  var renderNavigationLevel: RenderNavigationLevel? = null
  var completionReason: RenderCompletionReason? = null
    private set

  fun endSession(reason: RenderCompletionReason) {
    if (renderNavigationLevel == null) return
    renderNavigationLevel = null
    completionReason = reason
  }

  companion object {
    const val logTag = "RenderNavigationSession"
  }
}
