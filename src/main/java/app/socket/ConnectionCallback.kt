package app.socket

import app.eventbatch.EventSink

/** A listener of the live channel: told when it is ready and when it closes, and handed its messages. */
interface ConnectionCallback : EventSink {
    fun onConnected(c: ConnectionState)
    fun onClose()
}
