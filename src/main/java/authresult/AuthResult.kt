package authresult

/** The outcome of the gamer access token check: the server's answer, or the failure to get one. */
sealed class AuthResult
