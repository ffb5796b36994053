/*
 * Performs one email-and-password sign-in as a GraphQL mutation and turns the reply into an
 * AccountResult. signIn sends the prepared SignInRequest, hands the typed data to mapResponse, and
 * routes any exception except coroutine cancellation to buildErrorResult. mapResponse picks a
 * branch by the result's typename: success data is mapped to AccountData with status OK, error
 * data gets a status from ErrorStatusMapper and is logged as a failure event, and anything else
 * falls back to buildErrorResult(null). Apart from cancellation, failures come back as a result
 * with null account data rather than as an exception.
 */
package app.auth

import com.apollographql.apollo3.exception.ApolloNetworkException
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.mobile.SignedInFailedWithErrors
import com.netflix.cl.model.game.mobile.AuthType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import kotlinx.coroutines.CancellationException
import app.status.BaseStatus
import app.status.ErrorStatus
import app.status.StatusCodes
import mapper.AccountDataMapper
import p5.ErrorExtensions
import p5.SignInRequest
import p5.SignInResponseData
import reporting.ErrorEventSink
import u5.ErrorCategory
import u5.SignInErrorType
import u5.SignInSuccessType

class SignInProcessor(
    email: String,
    password: String?,
    repository: GraphQLRepository,
    callback: ErrorEventSink
) {
    /**
     * Built once in init from the email and the optional password, so every signIn call on this
     * instance sends the same request.
     */
    val request: SignInRequest
    val repository: GraphQLRepository
    val callback: ErrorEventSink

    init {
        this.request = SignInRequest(email, password)
        this.repository = repository
        this.callback = callback
    }

    /**
     * Rethrowing CancellationException lets coroutine cancellation propagate instead of being
     * reported as a sign-in failure. Any other exception, whether from the mutation, from
     * dataAssertNoErrors or from the cast, becomes an error result.
     */
    suspend fun signIn(): AccountResult {
        try {
            val response = repository.mutate(request, extensions = true)
            return mapResponse(response.dataAssertNoErrors as SignInResponseData)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            return buildErrorResult(e)
        }
    }

    /**
     * When called with null, as mapResponse does, the status is SIGN_IN_FAILED because null is not
     * an ApolloNetworkException. The event then uses the status code name as its message and has
     * no stack trace.
     */
    fun buildErrorResult(e: Exception?): AccountResult {
        Log.errorFormatted(TokenRepository.decodeString(""), e?.localizedMessage ?: "", e)

        val status: BaseStatus = if (e is ApolloNetworkException) {
            ErrorStatus(StatusCode.NETWORK_ERROR)
        } else {
            StatusCodes.SIGN_IN_FAILED
        }

        val errors = SignedInFailedWithErrors(
            ErrorDetails(
                e?.message ?: status.statusCode.name,
                status.statusCode.value.toString(),
                null,
                e?.stackTraceToString(),
                null
            ),
            AuthType.sso
        )
        Logger.logEvent(errors)

        return AccountResult(
            accountData = null,
            status = status
        )
    }

    fun mapResponse(data: SignInResponseData): AccountResult {
        // Typenames are compared with the names of SignInSuccessType and SignInErrorType. A
        // matching typename whose payload is null does not return in its branch and drops to the
        // fallback at the end.
        if (data.result()?.typename() == SignInSuccessType.type.name) {
            val successData = data.result()?.success()

            if (successData != null) {
                val accountData = AccountDataMapper.map(successData.account().details())

                return AccountResult(
                    accountData = accountData,
                    status = StatusCodes.OK
                )
            }
        } else if (data.result()?.typename() == SignInErrorType.type.name) {
            val errorData = data.result()?.error()

            if (errorData != null) {
                // The server's error type and its extensions choose the status through
                // ErrorStatusMapper, so the returned status follows the reported error category
                // rather than a fixed code.
                val status = errorStatus(errorData.type(), errorData.extensions())

                val tag = TokenRepository.decodeString("")
                val prefix = TokenRepository.decodeString("")
                Log.error(tag, prefix + errorData.type()
                    .rawValue + TokenRepository.decodeString("") + status
                )

                // Unlike buildErrorResult, this event uses the error type's name as its message
                // and carries no stack trace.
                val errors = SignedInFailedWithErrors(
                    ErrorDetails(
                        errorData.type().name,
                        status.statusCode.value.toString(),
                        null,
                        null,
                        null
                    ),
                    AuthType.sso
                )
                Logger.logEvent(errors)

                return AccountResult(
                    accountData = null,
                    status = status
                )
            }
        } else {
            val tag = TokenRepository.decodeString("")
            val prefix = TokenRepository.decodeString("")
            Log.error(tag, prefix + data.result()?.typename())
        }

        // Reached for an unknown typename, a null result, or a matching typename with a missing
        // payload; in each case the result has status SIGN_IN_FAILED and null account data.
        return buildErrorResult(null)
    }

    companion object {
        // Maps a sign-in error type and its extensions to a status
        private fun errorStatus(category: ErrorCategory, extensions: ErrorExtensions?): BaseStatus =
            ErrorStatusMapper.fromErrorCategory(category, extensions)
    }
}
