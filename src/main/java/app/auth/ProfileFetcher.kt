/*
 * Fetches the gamer profile for a title over GraphQL and turns the outcome into a ProfileResult.
 * The query is built once at construction from the title id, the device id and the current game
 * play session id. fetch runs it with auth required and passes the data to mapResponse, which
 * picks success or error by the response typename. Each failure path goes through fromError, which
 * logs an ErrorOccurred event and returns a result without credentials. Failure paths include
 * exceptions, a missing token, a profile error and an unrecognised response.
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
import kotlinx.coroutines.CancellationException

import app.status.BaseStatus
import app.status.ErrorStatus
import app.status.StatusCodes

import queries.ProfileQuery
import queries.ProfileQueryData

import u5.ErrorCategory
import types.ProfileErrorType
import types.ProfileSuccessType

internal class ProfileFetcher(
    val repository: GraphQLRepository,
    val titleId: String,
    deviceId: String?
) {

    val request : ProfileQuery

    init {
        // A null device id is sent as an empty string.
        val deviceId = deviceId ?: ""
        // The session id is read once here, so later session changes do not alter this request.
        val gamePlaySessionId = NetflixPlatformProvider.gamePlaySessionId
        request = ProfileQuery(this.titleId, deviceId, gamePlaySessionId)
    }

    suspend fun fetch(): ProfileResult {
        return try {
            val apolloResponse = repository.execute(request, titleId = titleId, requireAuth = true)
            mapResponse(apolloResponse.dataAssertNoErrors)
        } catch (exception: Exception) {
            // Cancellation is rethrown so that coroutine cancellation is not turned into a failure
            // result.
            if (exception is CancellationException) throw exception
            exception.printStackTrace()
            Log.error(TokenRepository.decodeString(""), exception.toString())

            // Network exceptions map to NETWORK_ERROR and every other exception maps to
            // GENERIC_FAILURE.
            fromError(
                ErrorStatus(
                    if (exception is ApolloNetworkException)
                        StatusCode.NETWORK_ERROR
                    else
                        StatusCode.GENERIC_FAILURE
                )
            )
        }
    }

    private fun mapResponse(response: ProfileQueryData) : ProfileResult {
        val data = response.profileResponse
        // A success typename with a null onProfileSuccess fails both checks and falls through to
        // the unknown case.
        if (data?.__typename == ProfileSuccessType.type.name) {
            val success = response.profileResponse!!.onProfileSuccess
            if (success != null) {
                val token = success.gamerToken?.token
                // A null or empty token yields NO_TOKEN instead of credentials.
                if (!token.isNullOrEmpty()) {
                    return ProfileResult(
                        StatusCodes.OK,
                        GamerCredentials(
                            success.profile.id,
                            success.gamerToken!!.token,
                            success.account.id
                        )
                    )
                }
                Log.error(
                    TokenRepository.decodeString(""),
                    "${TokenRepository.decodeString("")}${StatusCodes.NO_TOKEN}"
                )

                return fromError(StatusCodes.NO_TOKEN)
            }
        }

        if (data?.__typename == ProfileErrorType.type.name) {
            // If onProfileError is null the block is skipped and the unknown case below handles
            // the response.
            response.profileResponse!!.onProfileError?.apply {
                Log.error(
                    TokenRepository.decodeString(""),
                    "${TokenRepository.decodeString("")}${this.errorCategory}${TokenRepository.decodeString("")}${ProfileErrorType.type.name}"
                )
                return fromError(ErrorStatusMapper.fromErrorCategory(this.errorCategory, this.detail))
            }
        }

        Log.error(
            TokenRepository.decodeString(""),
            "${TokenRepository.decodeString("")}${response.profileResponse?.__typename}"
        )
        // Reached for null data, an unrecognised typename, or a matching typename whose fragment
        // is null.
        return fromError(
            ErrorStatusMapper.fromErrorCategory(ErrorCategory.UNKNOWN__, null)
        )
    }

    fun fromError(status: BaseStatus) : ProfileResult {
        // The numeric value and the name of the status code are logged as the error details,
        // tagged with the current session id.
        Logger.logEvent(
            ErrorOccurred(
                null,
                ErrorType.profile,
                ErrorDetails(
                    "${status.statusCode.value}",
                    status.statusCode.name,
                    null,
                    null,
                    null
                ),
                NetflixPlatformProvider.gamePlaySessionId
            )
        )

        return ProfileResult(
            status,
            null,
            (status as? ErrorStatus)?.takeIf { it.hasMessage }?.message
        )
    }

    companion object
}
