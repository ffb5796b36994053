package app.session

/** Whether the live channel is up (handshake acknowledged) or down. */
sealed class StateEvent

class EnabledStateEvent : StateEvent()

class DisabledStateEvent : StateEvent()
