package app.gamesession

/** The server asks for a new sign-in: the login flow. */
internal class ReauthHandler(private val session: GameSessionScope) {
    suspend fun run() {
        session.platformContext.sdkUiApi().completeLoginPasswordUIFlow()
    }
}
