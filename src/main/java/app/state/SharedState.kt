package app.state

/** The failure status of the last message-security start, cleared once a client starts. */
object SharedState {
    @JvmStatic
    @Volatile
    var current: Any? = null
}
