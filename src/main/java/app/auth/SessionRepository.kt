/*
 * Checks the current session with one reusable session query, run on the IO dispatcher, and
 * reduces the outcome to a Status. A valid-session reply gives OK. An error reply, an unknown or
 * missing reply, or a failed request gives a failure status. Request failures and session error
 * replies are also sent as identity ErrorOccurred events with the game play session id.
 */
package app.auth

import com.apollographql.apollo3.exception.ApolloNetworkException
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import graphql.SessionReply
import graphql.SessionQuery
import graphql.SessionQueryData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import schema.SessionErrorOperation
import schema.SessionValidOperation
import app.status.ErrorStatus
import app.status.StatusCodes

class SessionRepository(val repository: GraphQLRepository) {

    /**
     * Created once and sent unchanged on every fetchOnIo call.
     */
    val requestData = SessionQuery()

    /**
     * Fetches the session state on the IO dispatcher and maps it to a [Status].
     */
    suspend fun fetchOnIo(): Status = withContext(Dispatchers.IO) {
        return@withContext try {
            val response = this@SessionRepository.repository.fetch(this@SessionRepository.requestData)
            // dataAssertNoErrors throws when the response has GraphQL errors or no data, so those
            // cases end in the catch below rather than in resolveStatus.
            val queryResponseData = response.dataAssertNoErrors as SessionQueryData
            this@SessionRepository.resolveStatus(queryResponseData.sessionReply())
        } catch (th: Throwable) {
            // Cancellation is rethrown so the calling coroutine still stops; every other throwable
            // is turned into a status.
            if (th is CancellationException) throw th
            // For example, an ApolloNetworkException gives NETWORK_ERROR, while a failed cast or
            // an error response gives SESSION_REQUEST_FAILED.
            val code =
                if (th is ApolloNetworkException) StatusCode.NETWORK_ERROR else StatusCode.SESSION_REQUEST_FAILED
            Log.error(logTag, "$errorPrefix${th.localizedMessage}")
            val status = ErrorStatus(code)
            Logger.logEvent(
                ErrorOccurred(
                    null,
                    ErrorType.identity,
                    ErrorDetails(
                        status.statusCode.value.toString(),
                        status.statusCode.name,
                        null,
                        null,
                        null,
                    ),
                    NetflixPlatformProvider.gamePlaySessionId
                )
            )
            status
        }
    }

    /**
     * A null reply has a null operation name and falls to the else branch, which returns
     * GENERIC_FAILURE.
     */
    private fun resolveStatus(responseError: SessionReply?): Status {
        val operationName = responseError?.operationName()
        return when (operationName) {
            SessionValidOperation.operation().name -> {
                // The message is only logged; it does not change the OK result.
                val message = responseError?.data()?.message()
                Log.debug(
                    TokenRepository.decodeString(""),
                    "${TokenRepository.decodeString("")}$message"
                )
                StatusCodes.OK
            }

            SessionErrorOperation.operation().name -> {
                Log.errorFormatted(
                    TokenRepository.decodeString(""),
                    TokenRepository.decodeString(""),
                    responseError?.extensions()?.reason()
                )
                // Every session error reason maps to the same GENERIC_FAILURE; the reason appears
                // only in the log.
                val status = StatusCodes.GENERIC_FAILURE
                Logger.logEvent(
                    ErrorOccurred(
                        null,
                        ErrorType.identity,
                        ErrorDetails(
                            status.statusCode.value.toString(),
                            status.statusCode.name,
                            null,
                            null,
                            null,
                        ),
                        NetflixPlatformProvider.gamePlaySessionId
                    )
                )
                status
            }

            else -> {
                // Unknown operations fail with GENERIC_FAILURE, but unlike the error branch they
                // send no event.
                Log.error(
                    TokenRepository.decodeString(""),
                    "${TokenRepository.decodeString("")}${responseError?.operationName()}"
                )
                StatusCodes.GENERIC_FAILURE
            }
        }
    }

    companion object {

        private lateinit var logTag: String
        private lateinit var errorPrefix: String
        private lateinit var illegalStateMessage: String
        private lateinit var nullStatusMessage: String

        init {
            initStrings(false)
        }

        /**
         * Initializes/updates strings for obfuscation
         */
        fun initStrings(isLastInit: Boolean) {
            // Runs from the companion's init when the class is first used, so logTag and
            // errorPrefix are set before the catch block in fetchOnIo reads them.
            if (isLastInit) {
                initStrings(false)
            }
            logTag = TokenRepository.decodeString("")
            illegalStateMessage = TokenRepository.decodeString("")
            nullStatusMessage = TokenRepository.decodeString("")
            errorPrefix = TokenRepository.decodeString("")
        }
    }
}
