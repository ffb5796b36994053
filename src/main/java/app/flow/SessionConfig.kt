package app.flow

/** Settings of the subscription channel, as the platform factory gives them. */
data class SessionConfig(
    val active: Boolean,
    val timeoutMillis: Long,
    val verbose: Boolean,
    val debug: Boolean,
)
