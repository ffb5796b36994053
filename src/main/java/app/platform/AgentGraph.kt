package app.platform

import com.netflix.mediaclient.service.Agent

/**
 * The platform's agents by name and, for each agent, the agents waiting for it.
 */
class AgentGraph(agentList: List<Agent>, val ordered: List<Agent>) {
    val agents: MutableMap<String, Agent> = (agentList + ordered).associateByTo(LinkedHashMap()) { it.agentName }

    /** Agent name to the agents that depend on it. */
    val dependencyMap: MutableMap<String, MutableList<Agent>> = HashMap()

    /** Agents already resolved; cleared whenever a dependency is added. */
    val resolved: MutableList<Agent> = ArrayList()

    /** Records that the agent named [dependentName] waits for [dependency]. */
    fun addAgent(dependentName: String, dependency: Agent) {
        dependencyMap.getOrPut(dependency.agentName) { ArrayList() }.add(agents.getValue(dependentName))
    }
}
