/*
 * Serves one shared flow per Action from a SessionManager built on first use, keeping the flows in
 * the manager's sessions map keyed by action hash code. For each new flow, a coroutine in the
 * manager's scope tells a SessionToggleHandler whether the flow has subscribers, but only when
 * that state changes. start registers the manager's channel as a listener on the platform agent's
 * event queue, flushes it if the socket is already connected, and then reports completion.
 */
package app.flow

import app.platform.AgentBase
import app.eventbatch.SubscriptionChannel
import com.netflix.mediaclient.Log
import com.netflix.nfgsdk.internal.PlatformClientContext
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import app.socket.ConnectionStatus
import app.status.StatusCodes
import app.action.Action
import subscription.FlowSource

/**
 * FlowSource that hands out one SharedFlow per Action, backed by a lazily
 * created [SessionManager].
 */
class SharedFlowAgent(
    clientContext: PlatformClientContext,
    streamSpecs: List<*>,
    streamConfig: SessionConfig,
    dispatcher: CoroutineContext,
) : AgentBase(clientContext, streamSpecs), FlowSource {
    override val coroutineContext: CoroutineContext = dispatcher


    /**
     * The default lazy mode is synchronized, so flowFor and start share a single manager, created
     * by whichever of them runs first.
     */
    private val manager by lazy {
        createManager(this, streamConfig)
    }

    override val agentName: String
        get() = decrypt("")

    /**
     * Returns a SharedFlow for the given Action subscription.
     *
     * Entries are shared per action hash code; for a new entry the changes of
     * its subscriber count are passed to a [SessionToggleHandler].
     */
    override fun flowFor(action: Action): SharedFlow<Any?> {
        // Lookup and insert happen under the manager's lock, so concurrent calls for the same
        // action get one entry and one watcher job; actions with equal hash codes share a flow.
        return synchronized(manager) {
            val sessions = manager.sessions

            val entry = sessions[action.hashCode()]
            if (entry != null) {
                Log.debugText(
                    SessionManager.logTag,
                    "${decrypt("")}${action}${decrypt("")}"
                )
                return@synchronized entry.flow.asSharedFlow()
            }

            // With no replay, collectors see only later values; one extra slot with DROP_OLDEST
            // means emits never suspend and a waiting value is replaced by a newer one.
            val mutableFlow = MutableSharedFlow<Any?>(
                replay = 0,
                extraBufferCapacity = 1,
                onBufferOverflow = BufferOverflow.DROP_OLDEST
            )

            // The count starts at 0, so counts 0, 1, 2, 1, 0 reach the handler as false, true,
            // false; the job runs in the manager's scope.
            val job = mutableFlow.subscriptionCount
                .map { it > 0 }
                .distinctUntilChanged()
                .onEach(SessionToggleHandler(manager, action)::handleState)
                .launchIn(manager.scope)

            val newEntry = SubscriptionEntry(action, mutableFlow, job)

            sessions[action.hashCode()] = newEntry
            Log.debugText(
                SessionManager.logTag,
                "${decrypt("")}${action.hashCode()}${decrypt("")}${action}${decrypt("")}"
            )

            return@synchronized mutableFlow.asSharedFlow()
        }
    }

    override fun start() {
        Log.debugText(decrypt(""), "${decrypt("")}${hashCode()}")
        val channel = manager.channel
        Log.debugText(SubscriptionChannel.logTag, decrypt(""))
        // Register the batcher with the platform agent's listeners.
        val sender = channel.transport as WebSocketSender
        val registry = sender.agent.value.eventQueue
        synchronized(registry.listeners) {
            registry.listeners.add(channel)
        }
        val transport = sender.agent.value.socketClient
        // A missing socket client or connection state counts as disconnected, so the flush runs
        // only on a socket that is already connected.
        val status = transport?.connectionState?.status ?: ConnectionStatus.DISCONNECTED
        val connected = status == ConnectionStatus.CONNECTED
        if (connected) {
            Log.debugText(SubscriptionChannel.logTag, decrypt(""))
            channel.flush()
        }
        initCompleted(StatusCodes.OK)
    }

    companion object {
        /**
         * Creates a [SessionManager] backed by [WebSocketSender].
         */
        fun createManager(agent: SharedFlowAgent, config: SessionConfig): SessionManager {
            val sender = WebSocketSender(agent)
            return SessionManager(sender, config, agent)
        }
    }
}
