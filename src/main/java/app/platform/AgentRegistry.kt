package app.platform

import com.netflix.mediaclient.service.Agent
import com.netflix.nfgsdk.internal.PlatformClientContext
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The platform's agents, found by class or by name.
 */
class AgentRegistry(
    val clientContext: PlatformClientContext,
    initialAgents: List<Agent>,
) : AgentContainer {
    private val registered = CopyOnWriteArrayList<Agent>()

    val agents: MutableMap<String, Agent> = LinkedHashMap()

    init {
        initialAgents.forEach(::register)
    }

    @Synchronized
    fun register(agent: Agent) {
        if (registered.addIfAbsent(agent)) agents[agent.agentName] = agent
    }

    /** The first agent that is a [type], or null. */
    fun <T> getAgent(type: Class<T>): T? = registered.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
}
