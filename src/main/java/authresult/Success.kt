package authresult

/**
 * The server answered the check: the token to keep and its expiry, the renewed gamer access token,
 * and what the server refused, if anything (an auth error code, or an error category).
 */
class Success(
    private val token: String?,
    private val expiry: Number?,
    private val gamerAccessToken: String?,
    private val errorWithAuth: AuthError?,
    private val errorCategory: CategoryError?,
) : AuthResult() {
    fun token() = token
    fun expiry() = expiry
    fun gamerAccessToken() = gamerAccessToken
    fun errorWithAuth() = errorWithAuth
    fun errorCategory() = errorCategory

    class AuthError(private val code: String?, private val reason: String?) {
        fun code() = code
        fun reason() = reason
    }

    class CategoryError(private val category: CheckErrorCategory, private val reason: String?) {
        fun category() = category
        fun reason() = reason
    }

    override fun toString() =
        "Success(expiry=$expiry, authError=${errorWithAuth?.code()}, category=${errorCategory?.category()})"
}
