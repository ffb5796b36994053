// Stand-in for the CL library's logger: keeps the contexts in force and the open sessions, queues
// each logged event's JSON, and on flush (or a full batch) hands one LoggingEnvelope to the
// EventSender the telemetry side sets.
package com.netflix.cl

import com.netflix.cl.model.Exclusive
import com.netflix.cl.model.context.CLContext
import com.netflix.cl.model.envelope.LoggingEnvelope
import com.netflix.cl.model.event.Event
import com.netflix.cl.model.event.session.Session
import org.json.JSONArray
import org.json.JSONObject

object Logger {
    private const val BATCH_SIZE = 50

    private val contexts = LinkedHashMap<Long, CLContext>()
    private val sessions = LinkedHashMap<Long, Session>()
    private val pending = ArrayList<JSONObject>()
    private var nextId = 1L

    var platform: Platform.PlatformImpl? = null
        private set

    /** Where flushed batches go; events wait in the queue until one is set. */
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
        val id = nextId++
        record(event.toJSONObject(), id)
        return id
    }

    /** Logs the event and sends the queue at once. */
    @Synchronized
    fun logPriorityEvent(event: Event, category: String?): Long {
        val id = logEvent(event)
        flush()
        return id
    }

    /** Opens a session; an exclusive one ends the open one of its class. */
    @Synchronized
    fun startSession(session: Session): Long {
        if (session is Exclusive) {
            sessions.filterValues { it.javaClass == session.javaClass }.keys.forEach { endSession(it) }
        }
        val id = nextId++
        sessions[id] = session
        record(session.toJSONObject().put("sessionState", "started"), id)
        return id
    }

    @Synchronized
    fun endSession(sessionId: Long?): Boolean {
        val session = sessions.remove(sessionId ?: return false) ?: return false
        record(session.toJSONObject().put("sessionState", "ended"), sessionId)
        return true
    }

    @Synchronized
    fun existExclusiveSession(name: String): Boolean =
        sessions.values.any { it is Exclusive && it.javaClass.simpleName == name }

    /** Hands the queued events, with the contexts in force, to the sender as one envelope. */
    @Synchronized
    fun flush() {
        val sender = eventSender ?: return
        if (pending.isEmpty()) return
        val envelope = LoggingEnvelope(contexts.values.toList(), pending)
        pending.clear()
        sender.send(envelope)
    }

    private fun record(json: JSONObject, id: Long) {
        json.put("id", id)
        json.put("time", System.currentTimeMillis())
        if (sessions.isNotEmpty()) json.put("sessionIds", JSONArray(sessions.keys))
        pending.add(json)
        if (pending.size >= BATCH_SIZE) flush()
    }
}
