package operations

/** The text the server gives with a refused login. */
class AuthErrorMessage(val message: String?)
