/*
 * Drives the wrapped ReconnectingSocketClient from Android network callbacks. onAvailable acts
 * only when the client's networkAvailable flag changes from false to true. It resets retry state
 * and, for an activated profile, schedules a reconnect and connects at once. onLost clears the
 * flag and disconnects, so the next onAvailable counts as a fresh change.
 */
package app.socket

import android.net.ConnectivityManager
import android.net.Network
import com.netflix.mediaclient.Log

class NetworkChangeCallback(private val session: ReconnectingSocketClient) : ConnectivityManager.NetworkCallback() {
	override fun onAvailable(network: Network) {
		// Repeated onAvailable calls while the flag is already true do nothing.
		if (!session.networkAvailable) {
			session.networkAvailable = true
			// Sets retryCount to 0 and ready to true before any new attempt.
			session.connectionState.reset()

			Log.warn(session.logTag, availableLogMessage)

			if (session.userAgent.isCurrentProfileActivated()) {
				Log.debug(session.logTag, retryScheduledLogMessage)
				// Issues both a delayed reconnect with the initial backoff and an immediate
				// connect.
				session.scheduleReconnect(session.initialBackoffMillis.toLong())
				session.connect(activeProfileKey, false)
			}
		}
	}

	override fun onLost(network: Network) {
		Log.warn(session.logTag, lostLogMessage)

		session.networkAvailable = false
		session.disconnect(disconnectStateName)
	}

	companion object {
        private lateinit var activeProfileKey: String
        private lateinit var availableLogMessage: String
        private lateinit var disconnectStateName: String
        private lateinit var lostLogMessage: String
        private lateinit var networkParamName: String
        private lateinit var retryScheduledLogMessage: String

        init {
            initNetworkChangeCallbackStrings(false)
        }

        @JvmStatic
        fun initNetworkChangeCallbackStrings(isInit : Boolean) {
            if (isInit) initNetworkChangeCallbackStrings(false)
            availableLogMessage = ConnectionStatus.decodeString("")
            disconnectStateName = ConnectionStatus.decodeString("")
            networkParamName = ConnectionStatus.decodeString("")
            retryScheduledLogMessage = ConnectionStatus.decodeString("")
            activeProfileKey = ConnectionStatus.decodeString("")
            lostLogMessage = ConnectionStatus.decodeString("")
        }
    }
}
