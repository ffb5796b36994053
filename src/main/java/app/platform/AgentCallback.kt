package app.platform

import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.Agent

/**
 * Told on the main thread when an agent has finished starting, with its status.
 */
interface AgentCallback {
    fun onAgentStatus(agent: Agent, status: Status)
}
