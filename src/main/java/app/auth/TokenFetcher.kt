/*
 * Runs one SDK token query through the GraphQL repository and wraps the outcome in a TokenResult.
 * On success the token comes back with OK; any exception is logged, reported as an identity
 * ErrorOccurred event, and turned into a null token with a failure status.
 */
package app.auth

import com.apollographql.apollo3.exception.ApolloNetworkException
import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.game.mobile.ErrorOccurred
import com.netflix.cl.model.game.mobile.Error
import com.netflix.cl.model.game.mobile.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import operations.SdkTokenQuery
import app.status.ErrorStatus
import app.status.StatusCodes

/**
 * SDK token fetcher.
 */
internal class TokenFetcher(private val repository: GraphQLRepository) {

    /**
     * Fetches an SDK auth token and returns mapped status.
     */
    suspend fun fetchToken(): TokenResult {
        return try {
            val response = repository.execute(SdkTokenQuery())
            // dataAssertNoErrors throws when the response carries GraphQL errors or no data, so
            // those replies take the catch path instead of returning a token.
            TokenResult(response.dataAssertNoErrors.token, StatusCodes.OK)
        } catch (e: Exception) {
            Log.errorFormatted(TokenRepository.decodeString(""), e.localizedMessage ?: "", e)
            // Network failures map to NETWORK_ERROR; every other exception, including GraphQL
            // errors, maps to TOKEN_FETCH_ERROR, and the event below carries that code's name and
            // numeric value.
            val status = if (e is ApolloNetworkException) ErrorStatus(StatusCode.NETWORK_ERROR) else StatusCodes.TOKEN_FETCH_ERROR
            Logger.logEvent(
                ErrorOccurred(
                    ErrorType.identity,
                    Error(status.statusCode.name, status.statusCode.value.toString(), false, null),
                ),
            )
            TokenResult(null, status)
        }
    }
}
