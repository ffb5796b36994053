package app.action

import subscription.Payload

/**
 * A subscription to server-pushed events: the event [type] and its parameters. Equal actions share one
 * subscription; the server's pushed events name the action they answer.
 */
data class Action(val type: String, val payload: Payload) {
    val name: String
        get() = type
}
