/*
 * Hands a mapped status to the platform SDK UI to complete its error activity flow.
 */
package app.gamesession

import com.netflix.mediaclient.android.app.Status

internal class ErrorActivityAction(
    private val session: GameSessionScope,
    private val status: Status
) {
    suspend fun run() {
        session.platformContext.sdkUiApi().completeErrorActivityForStatusFlow(status)
    }
}
