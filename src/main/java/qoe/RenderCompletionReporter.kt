package qoe

import android.content.Context
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionReason

/** Tells the SDK screen that [context] is that its content has rendered, ending its render-navigation session. */
object RenderCompletionReporter {
    fun report(context: Context, reason: RenderCompletionReason) {
        (context as? NetflixActivity)?.endRenderNavigationLevelSession(reason)
    }
}
