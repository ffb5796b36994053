/*
 * Drives agent startup as the callback every agent reports to after initializing. A successful
 * agent is looked up in the platform's agent graph. Each agent depending on it is told the
 * dependency is resolved and, when that returns true, is initialized with this same callback, so
 * readiness spreads through the graph one report at a time. An agent with no dependents instead
 * triggers a check of whether every registered agent is ready, which ends startup with an OK
 * status. Any error stops propagation: agents not yet initialized get initialized anyway, and the
 * platform is finished with the failing status and agent.
 */
package app.platform

import com.netflix.mediaclient.util.StringDecoder
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.Agent
import com.netflix.mediaclient.service.NetflixPlatformImpl
import com.netflix.mediaclient.util.MainHandlerHolder
import app.status.StatusCodes

class DependencyResolver(
    val platform: NetflixPlatformImpl
) : AgentCallback {
    override fun onAgentStatus(agent: Agent, status: Status): Unit {
        MainHandlerHolder.ensure()

        if (status.isError()) {
            val failureMessage: String = msgAgentFailed
                .plus(agent.agentName)
                .plus(msgFailedSuffix)
                .plus(status.getStatusCode())
            Log.error(logTag, failureMessage)

            // Every registered agent whose init has not been called is initialized here even
            // though a report failed; the cast throws ClassCastException for any agent that is not
            // an AgentBase.
            for (resolvedAgent: Agent in platform.agentGraph.agents.values) {
                if (!resolvedAgent.isInitCalled()) {
                    (resolvedAgent as AgentBase).initialize(this)
                } else {
                    val agentName: String? = resolvedAgent.agentName
                    val alreadyMsg: String = msgAlreadyPrefix
                        .plus(agentName)
                        .plus(msgNotReadySuffix)
                    Log.warn(logTag, alreadyMsg)
                }
            }

            // finishInit gets the error status and the failing agent; returning here skips
            // dependent notification.
            platform.finishInit(status, agent)
            return
        }

        val readyMessage: String = msgReadyPrefix.plus(agent.agentName)
        Log.debug(logTag, readyMessage)
        val graph: AgentGraph = platform.agentGraph
        val agentName: String? = agent.agentName
        // An agent without a name gets no dependents and so falls through to the all-ready check.
        val dependents: List<Agent> =
            if (agentName == null) {
                emptyList()
            } else {
                graph.dependencyMap[graph.keyOf(agent)] ?: emptyList()
            }

        if (dependents.isEmpty()) {
            val noDependentsMessage: String = msgNoDependents
                .plus(agent.agentName)
                .plus(msgNoWaitersSuffix)
            Log.debug(logTag, noDependentsMessage)

            // Startup completes only once every registered agent is ready.
            for (other: Agent in platform.agentGraph.agents.values) {
                // Any agent still not ready ends this call silently; a later report from an agent
                // with no dependents repeats the check.
                if (!other.isReady()) {
                    return
                }
            }

            // Measured from the platform's recorded start time; for example, a start at 1000 ms
            // and a final report at 3500 ms logs 2500.
            val elapsedTime: Long = System.currentTimeMillis() - platform.startTimeMillis
            val elapsedMessage: String = msgElapsedPrefix
                .plus(elapsedTime)
                .plus(msgAllDoneSuffix)
            Log.debug(logTag, elapsedMessage)
            // Success carries no agent, unlike the error path, which passes the failing one.
            platform.finishInit(StatusCodes.OK, null)
            return
        }

        val notifyMessage: String = msgNotifyDependents
            .plus(agent.agentName)
            .plus(msgDependentCount)
            .plus(dependents.size)
            .plus(msgDependentsSuffix)
        Log.debug(logTag, notifyMessage)

        for (dependent: Agent in dependents) {
            // A dependent is initialized only when addDependencyResolved returns true for this
            // agent's name; with false it stays waiting, and a later report from another of its
            // dependencies can start it.
            if (dependent.addDependencyResolved(agent.agentName)) {
                val nameMsg: String = msgResolvingPrefix
                    .plus(dependent.agentName)
                Log.debug(logTag, nameMsg)
                (dependent as AgentBase).initialize(this)
            }
        }
    }

    /**
     * Log text and argument names, all assigned by initStrings when the companion is first loaded.
     */
    companion object {
        private lateinit var agentArgName: String
        private lateinit var resultArgName: String
        private lateinit var listArgName: String
        private lateinit var listValueArgName: String
        private lateinit var okStatusArgName: String
        private lateinit var castMessage: String
        private lateinit var uninitMessage: String

        private lateinit var logTag: String
        private lateinit var msgResolvingPrefix: String
        private lateinit var msgAlreadyPrefix: String
        private lateinit var msgReadyPrefix: String
        private lateinit var msgNoDependents: String
        private lateinit var msgNoWaitersSuffix: String
        private lateinit var msgAllDoneSuffix: String
        private lateinit var msgElapsedPrefix: String
        private lateinit var msgNotifyDependents: String
        private lateinit var msgDependentCount: String
        private lateinit var msgDependentsSuffix: String
        private lateinit var msgAgentFailed: String
        private lateinit var msgFailedSuffix: String
        private lateinit var msgNotReadySuffix: String

        init {
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(init: Boolean) {
            if (init) initStrings(false)
            msgNotifyDependents = StringDecoder.decode("")
            msgAgentFailed = StringDecoder.decode("")
            resultArgName = StringDecoder.decode("")
            msgDependentCount = StringDecoder.decode("")
            msgNoDependents = StringDecoder.decode("")
            msgAllDoneSuffix = StringDecoder.decode("")
            msgElapsedPrefix = StringDecoder.decode("")
            listValueArgName = StringDecoder.decode("")
            okStatusArgName = StringDecoder.decode("")
            msgDependentsSuffix = StringDecoder.decode("")
            agentArgName = StringDecoder.decode("")
            logTag = StringDecoder.decode("")
            msgNoWaitersSuffix = StringDecoder.decode("")
            msgFailedSuffix = StringDecoder.decode("")
            castMessage = StringDecoder.decode("")
            msgNotReadySuffix = StringDecoder.decode("")
            listArgName = StringDecoder.decode("")
            uninitMessage = StringDecoder.decode("")
            msgResolvingPrefix = StringDecoder.decode("")
            msgReadyPrefix = StringDecoder.decode("")
            msgAlreadyPrefix = StringDecoder.decode("")
        }
    }
}
