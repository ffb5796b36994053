package app.flow

import app.session.SessionEvent

/** Routes a pushed event to its subscribers. */
interface SessionHandler {
    fun dispatch(event: SessionEvent)
}
