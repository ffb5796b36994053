package tracking

import android.app.Activity
import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.event.session.Presentation

/** The presentation sessions of the SDK's screens: one open session per activity and view. */
class SessionLogger {
    internal val openSessions = mutableMapOf<Pair<Int, AppView>, Long>()
}

fun SessionLogger.startSession(activity: Activity, view: AppView) {
    openSessions[System.identityHashCode(activity) to view] = Logger.startSession(Presentation(view, null))
}

fun SessionLogger.endSession(activity: Activity, view: AppView) {
    openSessions.remove(System.identityHashCode(activity) to view)?.let { Logger.endSession(it) }
}
