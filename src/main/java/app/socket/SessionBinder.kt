/*
 * Named service whose one action stores a ReconnectingSocketClient in the static
 * SessionHolder.session; each call overwrites it, and null clears it. The private constructor
 * blocks creation outside the class.
 */
package app.socket

import o2.NamedService

class SessionBinder private constructor() : NamedService(NAME) {
    fun setSession(session: ReconnectingSocketClient?) {
        SessionHolder.session = session
    }

    companion object {
        private lateinit var NAME: String

        init {
            initSessionBinderStrings(false)
        }

        @JvmStatic
        fun initSessionBinderStrings(isInit : Boolean) {
            if (isInit) initSessionBinderStrings(false)
            NAME = ConnectionStatus.decodeString("")
        }
    }
}
