/*
 * Base for platform agents that adds state shared with subclasses: an EventQueue created with each
 * agent, and a socket client slot that stays null until a subclass fills it, as
 * NetflixPlatformAgent.start does.
 */
package app.socket

import com.netflix.nfgsdk.internal.PlatformClientContext
import app.platform.AgentBase

abstract class PlatformAgentBase(
    val clientContext: PlatformClientContext,
    agentContainer: List<*>
) : AgentBase(clientContext, agentContainer), AgentState {
    val eventQueue = EventQueue()
    /**
     * Readers must handle null, since nothing sets this before start runs.
     */
    var socketClient : ReconnectingSocketClient? = null

    companion object {
        private lateinit var contextParamName: String
        private lateinit var listParamName: String

        init {
            initPlatformAgentBaseStrings(false)
        }

        @JvmStatic
        fun initPlatformAgentBaseStrings(isInit : Boolean) {
            if (isInit) initPlatformAgentBaseStrings(false)
            contextParamName = ConnectionStatus.decodeString("")
            listParamName = ConnectionStatus.decodeString("")
        }
    }
}
