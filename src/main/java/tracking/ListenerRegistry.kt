package tracking

import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the listeners that are told when the app comes to the foreground or leaves it. */
open class ListenerRegistry {
    fun interface Listener {
        fun onForegroundChanged(foreground: Boolean)
    }

    val listeners: MutableList<Listener> = CopyOnWriteArrayList()

    fun addListener(listener: Listener) {
        listeners += listener
    }
}
