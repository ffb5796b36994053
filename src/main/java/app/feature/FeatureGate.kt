package app.feature

/**
 * A switch of the live channel with an optional value. [instance] lets pushed events that no
 * subscription claims reach the session listener; [handshake] carries the client name the socket
 * handshake sends and its acknowledgement repeats. Both are off and empty unless configured.
 */
class FeatureGate(private val enabled: Boolean = false, private val value: String = "") {
    fun isEnabled(): Boolean = enabled

    fun value(): String = value

    companion object {
        @JvmField
        val instance = FeatureGate()

        @JvmField
        val handshake = FeatureGate()
    }
}
