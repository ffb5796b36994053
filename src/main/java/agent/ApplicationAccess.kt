package agent

import android.os.HandlerThread
import tracking.ForegroundTracker
import tracking.ListenerRegistry

/** What the platform's agents reach through the registry: its worker thread, the app state and the other agents. */
interface ApplicationAccess {
    fun workerThread(): HandlerThread

    fun foregroundTracker(): ForegroundTracker

    /** Where listeners register to hear the app come to the foreground or leave it. */
    fun appStateRegistry(): ListenerRegistry

    fun <T> getAgent(type: Class<T>): T?
}
