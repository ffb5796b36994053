package app.socket

import tracking.ListenerRegistry

/** Reconnects the live channel when the app comes back to the foreground while it is down. */
class ConnectivityListener(private val client: ReconnectingSocketClient) : ListenerRegistry.Listener {
    override fun onForegroundChanged(foreground: Boolean) {
        if (foreground && !client.connectionState.isActive() && client.userAgent.isCurrentProfileActivated()) {
            client.connect("foreground", false)
        }
    }
}
