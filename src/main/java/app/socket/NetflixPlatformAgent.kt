/*
 * Agent that builds the reconnecting socket client when the platform starts it. start pulls the
 * DRM token, the user agent and the data agent from the agent registry. It hands them, with the
 * inherited event queue, to a ReconnectingSocketClient running on the IO dispatcher. It then
 * registers a PlatformStatusListener whose onReady starts that client, and reports OK through
 * initCompleted.
 */
package app.socket

import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.MainHandlerHolder
import com.netflix.nfgsdk.internal.PlatformClientContext
import app.drm.msl.DataAgent
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import app.status.StatusCodes
import app.platform.AgentRegistry
import app.drm.widevine.WidevineSetup

class NetflixPlatformAgent(clientContext: PlatformClientContext, socketSpecs: List<*>) :
    PlatformAgentBase(clientContext, socketSpecs) {
    public override val agentName: String
        get() = ConnectionStatus.decodeString("")

    public override fun start() {
        Log.debug(ConnectionStatus.decodeString(""), ConnectionStatus.decodeString(""))
        val context = clientContext.appContext
        val handler = MainHandlerHolder.handler
        // Each lookup uses !!, so a missing agent throws here; a null tokenId is passed on as an
        // empty string.
        val tokenId = (registry() as AgentRegistry).getAgent(WidevineSetup::class.java)!!.getDrmInfo().tokenId.orEmpty()
        val user = (registry() as AgentRegistry).getAgent(UserAgent::class.java)!!
        val dataAgent = (registry() as AgentRegistry).getAgent(DataAgent::class.java)!!

        val disconnectTracker = (registry() as AgentRegistry).foregroundTracker
        socketClient = ReconnectingSocketClient(
            context, handler, tokenId,
            user, dataAgent, disconnectTracker, eventQueue,
            Dispatchers.IO + CoroutineName(ConnectionStatus.decodeString(""))
        )

        // socketClient is set above before this registration; if onReady ran while it was still
        // null, the listener's safe call would skip start.
        val listener = PlatformStatusListener(this)
        // If getNetflixPlatform returns null, no listener is added and this path never starts the
        // client.
        NetflixPlatformProvider.getNetflixPlatform()?.addAgentListener(listener)

        initCompleted(StatusCodes.OK)
    }

    companion object
}
