/*
 * Coordinates startup of a set of plugin and game agents. Construction attaches every agent to a
 * shared registry and builds a dependency graph. start() checks that graph, posts a 90-second
 * timeout on the main looper and initializes the agents that have no dependencies. finishInit()
 * records the final status only once. Listeners added before completion wait in a concurrent set
 * and are told by finishInit, with either the UserAgent or the failure status; listeners added
 * later are answered at once from the stored state. The initializing and initialized flags stop
 * start and finishInit from repeating their work.
 */
package com.netflix.mediaclient.service

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import app.events.upload.TelemetryAgent
import app.platform.AgentBase
import app.platform.AgentContainer
import app.platform.AgentGraph
import app.platform.AgentListener
import app.platform.AgentRegistry
import app.platform.DebugReporter
import app.platform.DependencyResolver
import platform.PlatformContextHolder
import platform.PlatformState
import app.platform.TimeoutReceiver
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.IntentUtils
import com.netflix.mediaclient.util.MainHandlerHolder
import com.netflix.mediaclient.util.NetworkChecker
import com.netflix.nfgsdk.internal.PlatformClientContext
import app.status.StatusCodes
import tracking.Tracker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class NetflixPlatformImpl(
    private val clientContext: PlatformClientContext,
    pluginAgents: List<Agent>,
    gameAgents: List<Agent>
) : NetflixPlatform {

    /**
     * Set by the first finishInit call. After that, addAgentListener answers from state instead of
     * queuing, and any further finishInit call returns early.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * True from start() until finishInit, so a repeated or concurrent start() returns without
     * running setup again.
     */
    private val initializing = AtomicBoolean(false)
    /**
     * Listeners waiting for finishInit. It is a concurrent key set because addAgentListener and
     * removeAgentListener are not synchronized and may run while finishInit iterates it.
     */
    private val pendingListeners: MutableSet<AgentListener> = ConcurrentHashMap.newKeySet()

    /**
     * Starts at INITIAL with no agent and is replaced once, by the first finishInit call.
     */
    private var state: PlatformState = PlatformState(StatusCodes.INITIAL, null)
    val mainHandler: Handler

    /**
     * Wall-clock time at which start() began setup; stays 0 until start() gets past its guards.
     */
    var startTimeMillis: Long = 0L
        private set

    /**
     * Posted 90 s after start(); unless finishInit removes it first, it ends initialization with
     * TIMEOUT.
     */
    private val timeoutTask = Runnable {
        onTimeout(this)
    }

    private val readyCallback = DependencyResolver(this)
    private val receiver = TimeoutReceiver(this)
    val connectivityTask = Runnable {
        checkReadiness(this)
    }

    companion object {

        /**
         * Runs on the main looper when timeoutTask fires and passes a null agent, so a timed-out
         * state records no agent.
         */
        fun onTimeout(platform: NetflixPlatformImpl) {
            Log.debug(
                NetflixPlatformProvider.decodeString(""),
                NetflixPlatformProvider.decodeString("")
            )
            platform.finishInit(StatusCodes.TIMEOUT, null)
        }

        @SuppressLint("MissingPermission")
        fun checkReadiness(platform: NetflixPlatformImpl) {
            Log.info(
                NetflixPlatformProvider.decodeString(""),
                NetflixPlatformProvider.decodeString("")
            )

            // Throws NullPointerException if no client context has been stored; the init block
            // stores it, so this needs a platform to have been constructed first.
            val context = PlatformContextHolder.get()!!
            val appContext: Context? = context.getContext()
            val activeNetwork: NetworkInfo? = if (appContext != null) {
                val connectivityManager: ConnectivityManager? =
                    appContext.applicationContext.getSystemService(
                        NetflixPlatformProvider.decodeString("")
                    ) as ConnectivityManager?
                if (connectivityManager != null) {
                    // activeNetworkInfo throws SecurityException when the network-state permission
                    // is missing; that case is logged and treated as no active network.
                    try {
                        connectivityManager.activeNetworkInfo
                    } catch (
                        securityException: SecurityException
                    ) {
                        Log.errorFormatted(
                            NetflixPlatformProvider.decodeString(""),
                            NetflixPlatformProvider.decodeString(""),
                            securityException
                        )
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }

            if (activeNetwork != null) {
                // The network type is read, but nothing further is done with it
                activeNetwork.type
            }

            // The registry must hold a TelemetryAgent; a missing one throws here.
            val eventAgent =
                platform.agentRegistry.getAgent(
                    TelemetryAgent::class.java
                )!!

            if (!eventAgent.isReady()) return

            val logger = eventAgent.eventLogger
            val fileStore = logger.fileStore

            if (fileStore != null && NetworkChecker.isConnected(logger.context)) {
                Log.debug(
                    NetflixPlatformProvider.decodeString(""),
                    NetflixPlatformProvider.decodeString("")
                )

                // Copies the values under the store's own lock so the array can be used after the
                // lock is released; an empty snapshot skips the log.
                synchronized(fileStore) {
                    fileStore.entries.values.toTypedArray()
                }.takeIf { it.isNotEmpty() }?.let { items ->
                    logger.getStorage()
                    Log.debugFormatted(
                        NetflixPlatformProvider.decodeString(""),
                        NetflixPlatformProvider.decodeString(""),
                        items.size
                    )
                }
            }

            // Runs whenever the telemetry agent was ready, whether or not the store had entries or
            // the device was connected.
            logger.networkTracker.updateConnectionContext(
                logger.context
            )
        }
    }

    /**
     * Reads the stored status under the instance lock, the same lock that start() and finishInit()
     * hold.
     */
    override val isReady: Boolean
        @Synchronized
        get() = state.status.isSuccess

    val agentRegistry: AgentRegistry
    val agentGraph: AgentGraph

    /**
     * Order matters here. The registry must exist before registerAgents attaches agents to it. The
     * client context is stored globally so that checkReadiness and finishInit can fetch it later.
     */
    init {
        MainHandlerHolder.ensure()
        mainHandler = Handler(Looper.getMainLooper())
        agentRegistry = AgentRegistry(clientContext, pluginAgents)
        registerAgents(pluginAgents, gameAgents)
        agentGraph = AgentGraph(pluginAgents, gameAgents)
        PlatformContextHolder.set(clientContext)
        IntentUtils.register(clientContext.getContext())
    }

    override fun getAgentContainer(): AgentContainer = agentRegistry

    /**
     * If finishInit has already run, the listener is answered at once and never stored; otherwise
     * it is queued until finishInit. A success status with no UserAgent in the registry throws
     * instead of notifying.
     */
    override fun addAgentListener(listener: AgentListener) {
        Log.info(
            NetflixPlatformProvider.decodeString(""),
            StringBuilder(NetflixPlatformProvider.decodeString(""))
                .append(listener.hashCode())
                .toString()
        )
        if (initialized.get()) {
            if (state.status.isSuccess) {
                listener.onReady(
                    agentRegistry.getAgent(
                        UserAgent::class.java
                    ) ?: throw IllegalArgumentException(
                        NetflixPlatformProvider.decodeString("")
                    )
                )
            } else {
                listener.onStatus(state.status)
            }
        } else {
            pendingListeners.add(listener)
        }
    }

    /**
     * Only queued listeners can be removed; finishInit clears the set, so after it has run this
     * returns false.
     */
    override fun removeAgentListener(listener: AgentListener): Boolean {
        Log.info(
            NetflixPlatformProvider.decodeString(""),
            StringBuilder(NetflixPlatformProvider.decodeString(""))
                .append(listener.hashCode())
                .toString()
        )
        return pendingListeners.remove(listener)
    }


    /**
     * Two guards protect this method. initializing stops a second call while setup is pending, and
     * initialized stops a call after finishInit, which clears initializing. For example, start,
     * then finishInit(success), then start again: the second start passes the first guard and
     * returns with a warning at the second.
     */
    @Synchronized
    override fun start() {
        if (initializing.getAndSet(true)) {
            Log.info(
                NetflixPlatformProvider.decodeString(""),
                NetflixPlatformProvider.decodeString("")
            )
            return
        }

        if (initialized.get()) {
            Log.warn(
                NetflixPlatformProvider.decodeString(""),
                NetflixPlatformProvider.decodeString("")
            )
            return
        }

        Log.info(
            NetflixPlatformProvider.decodeString(""),
            NetflixPlatformProvider.decodeString("")
        )


        this.startTimeMillis = System.currentTimeMillis()

        // Startup aborts if any agent already in the ordered list declares dependencies.
        for (agent in agentGraph.ordered) {
            if (agent.dependencies.isNotEmpty()) {
                throw IllegalArgumentException(NetflixPlatformProvider.decodeString(""))
            }
        }

        // Each named dependency must be a different agent that the graph can resolve. The pair is
        // added to the graph, and the graph's resolved collection is cleared after each addition.
        // A self-dependency or an unresolvable name throws, with the agent and dependency names in
        // the message.
        val agentMap = agentGraph.agents
        for (agent in agentMap.values) {
            val agentName = agentGraph.keyOf(agent)
            if (!agent.dependencies.isEmpty()) {
                for (dependency in agent.dependencies) {
                    // Names are compared without regard to case, so an agent named Foo that
                    // depends on foo counts as depending on itself.
                    if (agentName.equals(dependency, ignoreCase = true)) {
                        throw IllegalArgumentException(NetflixPlatformProvider.decodeString(""))
                    }

                    val dependencyAgent = agentGraph.dependencyOf(agent, dependency)
                    if (dependencyAgent != null) {
                        agentGraph.addAgent(agentName, dependencyAgent)
                        agentGraph.resolved.clear()
                    } else {
                        throw IllegalArgumentException(
                            StringBuilder(NetflixPlatformProvider.decodeString("")).append(agent.agentName)
                                .append(NetflixPlatformProvider.decodeString("")).append(dependency).append(
                                NetflixPlatformProvider.decodeString("")
                            ).toString()
                        )
                    }
                }
            } else {
                Log.debugFormatted(
                    NetflixPlatformProvider.decodeString(""),
                    NetflixPlatformProvider.decodeString(""),
                    agentName
                )
            }
        }

        // Give up waiting for the agents after 90 seconds
        mainHandler.postDelayed(
            timeoutTask, 90000L
        )

        val ordered = agentGraph.ordered

        val allAgents = agentGraph.agents

        // The roots to start are agents with no dependencies that are not yet in the ordered list;
        // if there are none, this throws.
        val agentList = allAgents.values.toList()
        val readyAgents = mutableListOf<Agent>()
        for (agent in agentList) {
            if (agent !in ordered && agent.dependencies.isEmpty()
            ) {
                readyAgents.add(agent)
            }
        }

        if (readyAgents.isEmpty()) throw IllegalArgumentException(
            NetflixPlatformProvider.decodeString("")
        )

        // Each root gets the shared DependencyResolver as its callback; an agent that is not an
        // AgentBase makes the cast throw ClassCastException.
        for (agent in readyAgents) (agent as AgentBase).initialize(
            readyCallback
        )
        // The logged wait is 90000 / 1000 = 90 seconds, the same as the posted timeout.
        val message = StringBuilder(
            NetflixPlatformProvider.decodeString("")
        ).append(
            90000L / 1000L
        ).append(
            NetflixPlatformProvider.decodeString("")
        ).toString()
        Log.info(
            NetflixPlatformProvider.decodeString(""),
            message
        )
    }

    /**
     * onTimeout calls this with TIMEOUT, and other callers can pass other outcomes. Only the first
     * call stores state, cancels the timeout, notifies queued listeners and logs and reports the
     * status; later calls log a warning and return.
     */
    @Synchronized
    fun finishInit(status: Status, agent: Agent?) {
        MainHandlerHolder.ensure()

        // Cleared before the once-only check, so a later start() gets past its first guard and is
        // stopped by the initialized flag.
        initializing.set(false)

        // The receiver is registered on the stored client context for each successful call, before
        // the once-only check below.
        if (status.isSuccess) {
            val context = PlatformContextHolder.get()!!
            context.getContext().registerReceiver(
                this.receiver,
                IntentFilter(
                    NetflixPlatformProvider.decodeString("")
                )
            )
        }

        if (initialized.getAndSet(true)) {
            Log.warn(
                NetflixPlatformProvider.decodeString(""),
                NetflixPlatformProvider.decodeString("")
            )
            return
        }

        state = PlatformState(status, agent)

        // Cancels the 90-second timeout so that an early success is not followed by a TIMEOUT
        // call; when the timeout itself caused this call, the removal changes nothing.
        mainHandler.removeCallbacks(timeoutTask)

        Log.debug(
            NetflixPlatformProvider.decodeString(""),
            NetflixPlatformProvider.decodeString("")
        )

        // Each queued listener is told once and then the set is cleared. A success with no
        // UserAgent throws partway through, which leaves later listeners untold and the set not
        // cleared.
        for (listener in pendingListeners) {
            if (status.isSuccess) {
                listener.onReady(
                    agentRegistry.getAgent(
                        UserAgent::class.java
                    ) ?: throw IllegalArgumentException(NetflixPlatformProvider.decodeString(""))
                )
            } else {
                listener.onStatus(status)
            }
        }

        pendingListeners.clear()

        // An error status is logged as an ErrorOccurred event carrying the numeric code and its
        // name, plus the game play session id when a profile gateway exists.
        if (status.isError) {
            Logger.logEvent(
                ErrorOccurred(
                    null,
                    ErrorType.drm,
                    ErrorDetails(
                        status.statusCode.value.toString(),
                        status.statusCode.name,
                        null,
                        Log.getStackTraceString(null),
                        null
                    ),
                    NetflixPlatformProvider.gamePlaySessionId
                )
            )
        }

        // The status report and the tracker flush run for both success and failure.
        DebugReporter.reportStatus(
            clientContext.getContext(), status
        )

        Tracker.instance.flush()
    }

    /**
     * Attaches every plugin agent and then every game agent to agentRegistry; init calls this
     * after creating the registry. Each agent must be an AgentBase.
     */
    fun registerAgents(
        pluginAgents: List<Agent>,
        gameAgents: List<Agent>
    ) {
        pluginAgents.forEach { (it as AgentBase).attach(agentRegistry) }
        gameAgents.forEach { (it as AgentBase).attach(agentRegistry) }
    }

}
