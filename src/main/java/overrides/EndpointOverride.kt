package overrides

/**
 * The endpoint setting: the base URL of the servers the SDK talks to, set by the host (the example and
 * the tests set the stand-in backend's address). Unset, the SDK uses the addresses its code names.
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
