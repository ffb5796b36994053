package app.session

import app.action.Action

/** An event the server pushed for the subscription [request]; [data] is its JSON body. */
open class SessionEvent(val request: Action, val data: String) {
    override fun toString() = "SessionEvent($request, $data)"
}

/** The server's last event for [request]: the subscription ends with it. */
class SessionRequestEvent(request: Action, data: String) : SessionEvent(request, data)
