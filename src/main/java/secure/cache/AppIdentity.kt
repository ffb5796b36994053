package secure.cache

/** How the SDK's device ids (ESNs) begin. */
object AppIdentity {
    @JvmField
    val esnPrefix: String = "ESN-"
}
