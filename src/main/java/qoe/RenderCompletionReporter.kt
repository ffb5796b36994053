package qoe

import android.app.Activity
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionReason

/** Ends the render-navigation session of the SDK screen [activity] with [reason]. */
object RenderCompletionReporter {
    fun report(activity: Activity, reason: RenderCompletionReason) {
        (activity as? NetflixActivity)?.endRenderNavigationLevelSession(reason)
    }
}
