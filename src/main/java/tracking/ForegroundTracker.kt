package tracking

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Tracks whether the app is in the foreground (one of its activities started) and tells the listeners
 * when that changes. One tracker serves the whole platform (the agent registry hands it out).
 */
open class ForegroundTracker(context: Context) : ListenerRegistry(), Application.ActivityLifecycleCallbacks {
    private var started = 0

    init {
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(this)
    }

    @Synchronized
    fun isForeground(): Boolean = started > 0

    override fun onActivityStarted(activity: Activity) = change(+1)

    override fun onActivityStopped(activity: Activity) = change(-1)

    private fun change(delta: Int) {
        val (before, after) = synchronized(this) {
            val before = started > 0
            started = maxOf(0, started + delta)
            before to (started > 0)
        }
        if (before != after) listeners.forEach { it.onForegroundChanged(after) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
