/*
 * Receives platform agent callbacks for NetflixPlatformAgent. A status report is only logged as an
 * error, with the status appended. Readiness starts the agent's socket client. The listener keeps
 * the agent rather than the client, so it reads socketClient at callback time.
 */
package app.socket

import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.UserAgent
import app.platform.AgentListener

class PlatformStatusListener(private val agent: NetflixPlatformAgent) : AgentListener {
    override fun onStatus(status: Status) {
        Log.error(logTag, statusLogPrefix + status)
    }

    override fun onReady(user: UserAgent) {
        Log.debug(logTag, userLogMessage)
        // The safe call skips start while socketClient is still null; the user argument is not
        // used.
        agent.socketClient?.start()
    }

    companion object {
        private lateinit var logTag: String
        private lateinit var statusLogPrefix: String
        private lateinit var statusParamName: String
        private lateinit var userLogMessage: String
        private lateinit var userParamName: String

        init {
            initPlatformStatusListenerStrings(false)
        }

        @JvmStatic
        fun initPlatformStatusListenerStrings(isInit : Boolean) {
            if (isInit) initPlatformStatusListenerStrings(false)
            statusLogPrefix = ConnectionStatus.decodeString("")
            statusParamName = ConnectionStatus.decodeString("")
            userParamName = ConnectionStatus.decodeString("")
            userLogMessage = ConnectionStatus.decodeString("")
            logTag = ConnectionStatus.decodeString("")
        }
    }
}
