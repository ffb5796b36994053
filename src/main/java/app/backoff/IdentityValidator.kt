package app.backoff

/** Whether an identity the server names for a new session is one the client can use. */
object IdentityValidator {
    @JvmStatic
    fun isValid(identity: String?): Boolean = !identity.isNullOrBlank()
}
