package app.socket

import java.util.concurrent.CopyOnWriteArrayList

/** Passes the socket's state changes and text messages on to the registered listeners. */
class EventQueue {
    val listeners: MutableList<ConnectionCallback> = CopyOnWriteArrayList()

    fun onStateChanged(state: ConnectionState) = listeners.forEach { it.onConnected(state) }

    fun onTextMessage(text: String) = listeners.forEach { it.dispatch(text) }

    fun onClose() = listeners.forEach { it.onClose() }
}
