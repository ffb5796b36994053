/*
 * Queries the user profile through the GraphQL repository and maps its account into an
 * AccountResult with OK. A missing profile or account, a reply with GraphQL errors, or any thrown
 * exception gives a null account with an error status. Each failure is reported as an identity
 * ErrorOccurred event tagged with the current game play session id.
 */
package app.auth

import com.apollographql.apollo3.exception.ApolloNetworkException
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import app.status.ErrorStatus
import app.status.StatusCodes
import mapper.AccountDataMapper
import operations.UserProfileQuery

internal class UserProfileFetcher(
    private val repository: GraphQLRepository,
) {

    /**
     * Fetches user identity data and maps it to app domain.
     */
    suspend fun fetchUserAgent(): AccountResult {
        return try {
            val data = repository.query(UserProfileQuery()).dataAssertNoErrors
            // Both profile and account must be non-null; otherwise the result is INTERNAL_ERROR
            // and the event uses code -2 rather than a StatusCode value.
            if (data.profile?.account != null) {
                AccountResult(AccountDataMapper.map(data.profile.account), StatusCodes.OK)
            } else {
                logError(-2, TokenRepository.decodeString(""))
                AccountResult(null, ErrorStatus(StatusCode.INTERNAL_ERROR))
            }
        } catch (e: Exception) {
            Log.errorFormatted(
                TokenRepository.decodeString(""),
                e.localizedMessage ?: TokenRepository.decodeString(""),
                e,
            )
            // Network failures give NETWORK_ERROR and all others INTERNAL_ERROR; the event carries
            // that code's numeric value and name, and the result wraps the same code.
            val errStatusCode = if (e is ApolloNetworkException) StatusCode.NETWORK_ERROR else StatusCode.INTERNAL_ERROR
            logError(errStatusCode.value, errStatusCode.name)
            AccountResult(null, ErrorStatus(errStatusCode))
        }
    }

    /**
     * Reports an identity error event for the current game play session.
     */
    private fun logError(errorCode: Int, errorMessage: String) {
        // This event uses the game ErrorOccurred model with ErrorDetails and the session id,
        // unlike the mobile model used by the token classes.
        Logger.logEvent(
            ErrorOccurred(
                null,
                ErrorType.identity,
                ErrorDetails(errorCode.toString(), errorMessage, null, null, null),
                NetflixPlatformProvider.gamePlaySessionId,
            ),
        )
    }
}
