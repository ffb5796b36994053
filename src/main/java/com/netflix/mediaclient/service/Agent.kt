package com.netflix.mediaclient.service

/**
 * A part of the platform that starts once the agents it depends on (by name) are ready.
 */
interface Agent {
    val agentName: String

    /** Names of the agents that must be ready before this one starts. */
    val dependencies: Collection<String>

    fun isInitCalled(): Boolean

    fun isReady(): Boolean

    /** Records that a dependency is ready; true when this was the last one missing and the agent may start. */
    fun addDependencyResolved(name: String?): Boolean

    /** Tells the listener once the agent is ready or has failed (at once if it already has). */
    fun addListener(listener: AgentReadyListener)
}
