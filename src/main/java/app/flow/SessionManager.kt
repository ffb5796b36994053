/*
 * Routes incoming session events to subscription entries stored by their request's hash code, and
 * falls back to a listener or an error log when no entry matches. A matched event is emitted from
 * a coroutine in the supplied scope. A SessionRequestEvent then also unregisters its request,
 * which cancels the entry's job and removes the channel's items for it. Separately, register and
 * publishEnabled push activate/deactivate and enabled/disabled events into two shared flows.
 */
package app.flow

import app.eventbatch.SubscriptionChannel
import app.feature.FeatureGate
import app.action.Action
import app.session.ActionEvent
import app.session.ActivateEvent
import app.session.DeactivateEvent
import app.session.DisabledStateEvent
import app.session.EnabledStateEvent
import app.session.SessionEvent
import app.session.SessionListener
import app.session.SessionRequestEvent
import app.session.StateEvent
import com.netflix.mediaclient.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

class SessionManager(
    transport: WebSocketSender,
    config: SessionConfig,
    scope: CoroutineScope,
) : SessionHandler {
    var listener: SessionListener? = null
    val scope = scope
    val channel = SubscriptionChannel(transport, config, this)
    /**
     * Keyed by Action.hashCode(), so two requests with equal hash codes share one slot.
     */
    val sessions = ConcurrentHashMap<Int, SubscriptionEntry>()
    /**
     * With no replay or buffer, emit suspends until every current subscriber takes the value and
     * drops it when there are none.
     */
    private val commands = MutableSharedFlow<ActionEvent>()
    /**
     * Assigned directly, so this is the same mutable flow rather than a read-only view.
     */
    val commandsView = commands
    private val stateChanges = MutableSharedFlow<StateEvent>()
    val stateChangesView = stateChanges

    /**
     * Routes [event] to the session registered under its request's hash; without one, hands it to the
     * listener when the feature gate is enabled and logs an error otherwise.
     */
    override fun dispatch(event: SessionEvent) {
        val session = sessions[event.request.hashCode()]
        if (session != null) {
            // Emission runs on a launched coroutine, so dispatch itself never suspends.
            scope.launch {
                session.flow.emit(event)
                val terminal = event is SessionRequestEvent
                if (terminal) {
                    // Unregistering only after emit lets the entry receive the terminal event
                    // before its job is cancelled.
                    unregister(event.request)
                }
            }
        } else if (FeatureGate.instance.isEnabled()) {
            listener?.onSessionEvent(event)
        } else {
            Log.error(logTag, "$sessionErrorMessage${event.request}")
        }
    }

    /**
     * Serializes map removal and channel cleanup across concurrent unregister calls on this
     * instance.
     */
    @Synchronized
    fun unregister(request: Action) {
        sessions.remove(request.hashCode())?.job?.cancel()
        channel.removeItemsFor(request)
    }

    /**
     * Only emits a command; the sessions map is not touched here.
     */
    fun register(request: Action, enabled: Boolean) {
        scope.launch {
            commands.emit(
                when (enabled) {
                    true -> ActivateEvent(request.name)
                    false -> DeactivateEvent(request.name, secondaryLabel)
                }
            )
        }
    }

    fun publishEnabled(enabled: Boolean) {
        scope.launch {
            stateChanges.emit(
                when (enabled) {
                    true -> EnabledStateEvent()
                    false -> DisabledStateEvent()
                }
            )
        }
    }

    companion object : FlowLogTag(logTag = sessionManagerTag) {
        val secondaryLabel = decrypt("")
        val sessionErrorMessage = decrypt("")
    }
}
