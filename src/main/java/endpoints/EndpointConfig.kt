package endpoints

/** Where a request of a kind goes: the URL for a request key. */
interface EndpointConfig {
    fun resolve(key: String): String
}
