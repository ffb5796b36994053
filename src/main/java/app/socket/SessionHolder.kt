package app.socket

import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.GameUserManager

/**
 * Holds the live channel's client and follows the user: a sign-out closes the channel for good, a
 * profile change closes it so that it reconnects as the new profile.
 */
class SessionHolder : GameUserManager.UserListenerAdapter() {
    override fun onLogoutComplete(status: Status, message: String?) {
        session?.disconnect("logout", false)
    }

    override fun onProfileChangeComplete(status: Status, userId: String?, name: String?, localizedMessage: String?) {
        session?.disconnect("profile change", true)
    }

    companion object {
        @Volatile
        var session: ReconnectingSocketClient? = null

        @JvmStatic
        fun attach(client: ReconnectingSocketClient) {
            session = client
        }
    }
}
