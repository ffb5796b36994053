// Stand-in for the CL library's logger: keeps the contexts in force and the open sessions, puts each
// logged event with those contexts into a LoggingEnvelope, and on flush (or a full batch) hands the
// envelope to the EventSender the telemetry side sets.
package com.netflix.cl

import com.netflix.cl.model.Exclusive
import com.netflix.cl.model.context.CLContext
import com.netflix.cl.model.envelope.LoggingEnvelope
import com.netflix.cl.model.event.Event
import com.netflix.cl.model.event.session.Session
import org.json.JSONObject

object Logger {
    private const val BATCH_SIZE = 50

    private val contexts = LinkedHashMap<Long, CLContext>()
    private val sessions = LinkedHashMap<Long, Session>()
    private var pending = LoggingEnvelope()
    private var nextId = 1L

    var platform: Platform.PlatformImpl? = null
        private set

    /** Where flushed batches go; events wait in the envelope until one is set. */
    @get:Synchronized
    @set:Synchronized
    var eventSender: EventSender? = null

    @Synchronized
    fun start(platform: Platform.PlatformImpl) {
        this.platform = platform
    }

    /** Adds a context to the events that follow; an exclusive one replaces the one of its class. */
    @Synchronized
    fun addContext(context: CLContext): Long {
        if (context is Exclusive) removeExclusiveContext(context.javaClass)
        val id = nextId++
        contexts[id] = context
        return id
    }

    @Synchronized
    fun removeExclusiveContext(type: Class<out CLContext>): Boolean =
        contexts.values.removeAll { it.javaClass == type }

    @Synchronized
    fun logEvent(event: Event): Long {
        pending.addEvent(event, contexts.values.map { it.toJSONObject() })
        if (pending.numberOfEvents >= BATCH_SIZE) flush()
        return nextId++
    }

    /** Logs the event and sends the envelope at once. */
    @Synchronized
    fun logPriorityEvent(event: Event, category: String?): Long {
        val id = logEvent(event)
        flush()
        return id
    }

    /** Opens a session (logged as started); an exclusive one ends the open one of its class. */
    @Synchronized
    fun startSession(session: Session): Long {
        if (session is Exclusive) {
            sessions.filterValues { it.javaClass == session.javaClass }.keys.forEach { endSession(it) }
        }
        val id = nextId++
        sessions[id] = session
        logEvent(SessionEvent(session, id, "started"))
        return id
    }

    @Synchronized
    fun endSession(sessionId: Long?): Boolean {
        val session = sessions.remove(sessionId ?: return false) ?: return false
        logEvent(SessionEvent(session, sessionId, "ended"))
        return true
    }

    @Synchronized
    fun existExclusiveSession(name: String): Boolean =
        sessions.values.any { it is Exclusive && it.javaClass.simpleName == name }

    /** Hands the envelope of logged events to the sender and starts a new one. */
    @Synchronized
    fun flush() {
        val sender = eventSender ?: return
        if (pending.numberOfEvents == 0) return
        val envelope = pending
        pending = LoggingEnvelope()
        sender.send(envelope)
    }

    /** A session's start or end: the session's JSON with its id and state. */
    private class SessionEvent(val session: Session, val sessionId: Long, val state: String) : Event() {
        override fun toJSONObject(): JSONObject =
            session.toJSONObject().put("sessionId", sessionId).put("sessionState", state)
    }
}
