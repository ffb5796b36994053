package authrequest

import app.status.ErrorStatus
import app.status.StatusCodes
import authresult.AuthResult
import authresult.Failure
import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.user.UserAgent

/**
 * The gamer access token check of the current profile: sends the kept token and the profile's gamer
 * access token; the server's answer is a [authresult.Success], no answer a [Failure].
 */
class AuthRequest(
    private val userAgent: UserAgent,
    private val reason: String?,
    private val token: String?,
    private val gamerAccessToken: String?,
) {
    suspend fun execute(): AuthResult = try {
        val query = GamerAccessCheckQuery(userAgent.getCurrentProfileGuid(), reason, token, gamerAccessToken)
        userAgent.graphQLRepository.execute(query).data?.result ?: Failure(StatusCodes.UNEXPECTED)
    } catch (e: ApolloNetworkException) {
        Failure(ErrorStatus(StatusCode.NETWORK_ERROR))
    } catch (e: ApolloException) {
        Failure(StatusCodes.UNEXPECTED)
    }
}
