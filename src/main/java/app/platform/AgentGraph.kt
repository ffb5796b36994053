package app.platform

import com.netflix.mediaclient.service.Agent

/**
 * The platform's agents by name and, for each agent, the agents waiting for it.
 */
class AgentGraph(agentList: List<Agent>, val ordered: List<Agent>) {
    /** Keyed by name; a repeated name is keyed with its place in the list. */
    val agents: MutableMap<String, Agent> = LinkedHashMap<String, Agent>().also { map ->
        (agentList + ordered).forEachIndexed { i, agent -> map[agent.agentName.takeIf { it !in map } ?: "${agent.agentName}#$i"] = agent }
    }

    fun keyOf(agent: Agent): String = agents.entries.first { it.value === agent }.key

    /** The agent a dependency [name] of [agent] means: the nearest one with that name before it in the list. */
    fun dependencyOf(agent: Agent, name: String): Agent? =
        agents.values.takeWhile { it !== agent }.lastOrNull { it.agentName.equals(name, ignoreCase = true) }

    /** Agent name to the agents that depend on it. */
    val dependencyMap: MutableMap<String, MutableList<Agent>> = HashMap()

    /** Agents already resolved; cleared whenever a dependency is added. */
    val resolved: MutableList<Agent> = ArrayList()

    /** Records that the agent named [dependentName] waits for [dependency]. */
    fun addAgent(dependentName: String, dependency: Agent) {
        dependencyMap.getOrPut(keyOf(dependency)) { ArrayList() }.add(agents.getValue(dependentName))
    }
}
