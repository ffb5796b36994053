package app.platform

import agent.ApplicationAccess
import android.os.HandlerThread
import com.netflix.mediaclient.service.Agent
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import tracking.ForegroundTracker
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The platform's agents, found by class or by name, and the services they share: the games' shared
 * store and the app's foreground tracker.
 */
class AgentRegistry(
    val clientContext: PlatformClientContext,
    initialAgents: List<Agent>,
) : AgentContainer, ApplicationAccess {
    private val registered = CopyOnWriteArrayList<Agent>()

    val agents: MutableMap<String, Agent> = LinkedHashMap()

    val ngpStoreApi: NgpStoreApi by lazy { NgpStoreApi(clientContext.appContext) }

    /** Set by the agent that builds the platform's GraphQL repository. */
    lateinit var graphQLRepository: GraphQLRepository

    val foregroundTracker: ForegroundTracker by lazy { ForegroundTracker(clientContext.appContext) }

    init {
        initialAgents.forEach(::register)
    }

    @Synchronized
    fun register(agent: Agent) {
        if (registered.addIfAbsent(agent)) agents[agent.agentName] = agent
    }

    /** The first agent that is a [type], or null. */
    override fun <T> getAgent(type: Class<T>): T? = registered.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }

    private val worker: HandlerThread by lazy { HandlerThread("AgentRegistry").apply { start() } }

    override fun workerThread(): HandlerThread = worker

    override fun foregroundTracker(): ForegroundTracker = foregroundTracker

    override fun appStateRegistry(): ForegroundTracker = foregroundTracker
}
