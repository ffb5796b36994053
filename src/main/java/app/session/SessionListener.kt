package app.session

/** Receives pushed events that no subscription claims. */
interface SessionListener {
    fun onSessionEvent(event: SessionEvent)
}
