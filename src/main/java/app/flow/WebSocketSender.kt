package app.flow

import app.platform.AgentRegistry
import app.socket.NetflixPlatformAgent
import com.netflix.mediaclient.Log

class WebSocketSender(private val host: SharedFlowAgent) : SocketSender {
    val agent: Lazy<NetflixPlatformAgent> = lazy {
        (host.registry() as AgentRegistry).getAgent(NetflixPlatformAgent::class.java)
            ?: throw IllegalArgumentException(agentMissingMessage)
    }

    private companion object {
        val prefixLabel = decrypt("")
        val suffixLabel = decrypt("")
        val agentMissingMessage = decrypt("")
    }

    /**
     * Writes [s] to the agent session's socket when there is one and logs the outcome; returns true
     * whenever the agent is available, whether or not the socket accepted the message.
     */
    override fun send(s: String): Boolean {
        val client = agent.value.socketClient ?: return true
        synchronized(client) {
            val socket = client.socket
            val delivered = socket?.send(s) ?: false
            Log.debug(client.logTag, "$prefixLabel$delivered$suffixLabel$s")
        }
        return true
    }
}
