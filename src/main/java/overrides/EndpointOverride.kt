package overrides

/**
 * The endpoint setting: the base URL of the servers the SDK talks to, set by the host. Unset, the SDK
 * uses its own addresses.
 * enabled sends telemetry as plain HTTPS posts instead of message-security requests.
 */
object EndpointOverride {
    @JvmField
    @Volatile
    var enabled: Boolean = false

    @JvmStatic
    @Volatile
    var url: String? = null
}
