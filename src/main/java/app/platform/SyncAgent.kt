package app.platform

import app.status.StatusCodes
import com.netflix.mediaclient.util.StringDecoder
import com.netflix.nfgsdk.internal.PlatformClientContext

/** The platform's sync step: an agent with no work of its own that orders the agents after it. */
class SyncAgent(clientContext: PlatformClientContext, syncSpecs: List<String>) : AgentBase(clientContext, syncSpecs) {
    override val agentName: String = StringDecoder.decode("")

    override fun start() = initCompleted(StatusCodes.OK)
}
