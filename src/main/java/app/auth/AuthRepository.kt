/*
 * Builds one login GraphQL request from LoginParams at construction and sends it on the IO
 * dispatcher each time fetchWithContext is called, turning the reply into a LoginResult. The
 * reply's operation name picks the path. A success reply must have a path on every account item
 * before it is mapped to AccountData. An error reply is mapped to a Status by StatusMapper, and
 * anything else becomes UNEXPECTED. A response that carries GraphQL errors is first reported as an
 * ErrorOccurred event.
 */
package app.auth

import account.AccountData
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.LoginConfig
import com.netflix.mediaclient.service.user.LoginParams
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import graphql.LoginRequest
import graphql.LoginResponseData
import graphql.LoginReply
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mapper.AccountDataMapper
import schema.Credentials
import schema.LoginOptions
import schema.RequestConfig
import schema.LoginSuccessOperation
import schema.LoginErrorOperation
import app.status.ErrorStatus
import app.status.StatusCodes

/**
 * Sends the login request and maps its response to a [LoginResult].
 */
class AuthRepository(val repository: GraphQLRepository, params: LoginParams) {

    /**
     * Built once in init and reused unchanged by every fetchWithContext call, so each call sends
     * the same parameters.
     */
    val request: LoginRequest

    init {
        // A null token becomes Optional.Absent rather than a present null, so the field is left
        // out of the request; the client fields below follow the same rule.
        val credentials = Credentials(
            params.username,
            params.password,
            Optional.presentIfNotNull(params.token)
        )
        val options = LoginOptions(
            Optional.presentIfNotNull(params.clientName),
            Optional.presentIfNotNull(params.clientVersion),
            Optional.presentIfNotNull(params.clientPlatform)
        )

        // With no config in params, the key of LoginConfig.DEFAULT is handed to
        // RequestConfig.factory instead.
        this.request = LoginRequest(
            credentials,
            options,
            RequestConfig.factory.create(params.config?.key ?: LoginConfig.DEFAULT.key)
        )
    }

    /**
     * Only ApolloException is caught here; any other throwable, including coroutine cancellation,
     * propagates to the caller.
     */
    suspend fun fetchWithContext(): LoginResult = withContext(Dispatchers.IO) {
        return@withContext try {
            val response = this@AuthRepository.repository.fetch(this@AuthRepository.request)
            // A response with errors is still mapped below, so partial data can still produce a
            // result after the errors have been reported.
            if (response.hasErrors()) this@AuthRepository.logErrors(response)

            // The cast is nullable, so a response without data reaches toStatus as null and maps
            // to UNEXPECTED.
            val loginResponseData = response.data as LoginResponseData?
            this@AuthRepository.toStatus(loginResponseData?.loginReply())
        } catch (e: ApolloException) {
            // For example, a lost connection raised as ApolloNetworkException yields
            // NETWORK_ERROR, while any other Apollo failure yields LOGIN_REQUEST_FAILED; neither
            // carries account data.
            val code =
                if (e is ApolloNetworkException) StatusCode.NETWORK_ERROR else StatusCode.LOGIN_REQUEST_FAILED
            val errorMessage = "${AuthRepository.errorPrefix}${e.localizedMessage}"
            Log.error(AuthRepository.logTag, errorMessage)
            LoginResult(ErrorStatus(code), null)
        }
    }

    /**
     * Chooses the result by comparing the reply's operation name with the success and error
     * operation names; only the success path can return account data.
     */
    private fun toStatus(responseError: LoginReply?): LoginResult {
        // A missing reply is logged and reported as UNEXPECTED with no account data.
        if (responseError == null) {
            Log.error(TokenRepository.decodeString(""), TokenRepository.decodeString(""))
            return LoginResult(StatusCodes.UNEXPECTED, null)
        }

        val operationName = responseError.operationName()
        return when {
            operationName == LoginSuccessOperation.operation().name -> {
                val data = responseError.data()
                if (data != null) {
                    // Every entry of the account must carry its path, otherwise the response is incomplete.
                    for (connectionError in data.account().accountFields().items) {
                        // The first item without a path ends the method, so no account is mapped
                        // from a partly filled reply.
                        if (connectionError.details().path == null) {
                            val errorMessage = "${TokenRepository.decodeString("")}$responseError"
                            Log.error(TokenRepository.decodeString(""), errorMessage)
                            return LoginResult(
                                StatusCodes.MISSING_FIELD,
                                null
                            )
                        }
                    }

                    val accountData: AccountData = AccountDataMapper.map(data.account().accountFields())
                    val debugMessage =
                        "${TokenRepository.decodeString("")}$accountData"
                    Log.debug(TokenRepository.decodeString(""), debugMessage)
                    LoginResult(
                        StatusCodes.OK,
                        accountData
                    )
                } else {
                    LoginResult(StatusCodes.UNEXPECTED, null)
                }
            }

            operationName == LoginErrorOperation.operation().name -> {
                val extensions = responseError.extensions()
                if (extensions != null) {
                    // For example, extensions with reason R and message M yield
                    // LoginResult(StatusMapper.mapReason(R, M), null).
                    val status = StatusMapper.mapReason(
                        extensions.reason(),
                        extensions.message()
                    )
                    val errorMessage =
                        "${TokenRepository.decodeString("")}${extensions.reason().value}${TokenRepository.decodeString("")}${responseError.operationName()}${TokenRepository.decodeString("")}${status.statusCode.name}"
                    Log.error(
                        TokenRepository.decodeString(""),
                        errorMessage
                    )
                    LoginResult(status, null)
                } else {
                    // An error operation without extensions has no reason to map, so it falls back
                    // to UNEXPECTED.
                    LoginResult(StatusCodes.UNEXPECTED, null)
                }
            }

            else -> {
                // Any other operation name is logged together with that name and reported as
                // UNEXPECTED.
                val errorMessage =
                    "${TokenRepository.decodeString("")}${responseError.operationName()}"
                Log.error(TokenRepository.decodeString(""), errorMessage)
                LoginResult(StatusCodes.UNEXPECTED, null)
            }
        }
    }

    /**
     * Sends an identity ErrorOccurred event whose code and name follow the same operation-name
     * rules as toStatus, without the path check, together with the raw error list as text and the
     * current game play session id.
     */
    private fun logErrors(response: ApolloResponse<*>) {
        if (response.hasErrors()) {
            val loginResponseData = response.data as LoginResponseData?
            val responseError = loginResponseData?.loginReply()

            // Stays UNEXPECTED when there is no reply, when the operation is unknown, or when an
            // error operation has no extensions; errors beside a success reply are reported with
            // OK.
            var status: Status = StatusCodes.UNEXPECTED
            when (responseError?.operationName()) {
                LoginSuccessOperation.operation().name -> {
                    status = StatusCodes.OK
                }

                LoginErrorOperation.operation().name -> {
                    val extensions = responseError?.extensions()
                    if (extensions != null) {
                        status = StatusMapper.mapReason(
                            extensions.reason(),
                            extensions.message()
                        )
                    }
                }
            }

            Logger.logEvent(
                ErrorOccurred(
                    null,
                    ErrorType.identity,
                    ErrorDetails(
                        status.statusCode.value.toString(),
                        status.statusCode.name,
                        null,
                        response.errors.toString(),
                        null,
                    ),
                    NetflixPlatformProvider.gamePlaySessionId
                )
            )
        }
    }

    companion object {

        private lateinit var logTag: String
        private lateinit var errorPrefix: String
        private lateinit var illegalStateMessage: String

        init {
            initStrings(false)
        }

        /**
         * Initializes/updates strings for obfuscation
         */
        fun initStrings(isLastInit: Boolean) {
            // Assigns every companion string from TokenRepository.decodeString; the companion init
            // runs this before any instance code reads them, and with isLastInit true the nested
            // call assigns them once before the lines below assign them again.
            if (isLastInit) {
                initStrings(false)
            }
            logTag = TokenRepository.decodeString("")
            errorPrefix = TokenRepository.decodeString("")
            illegalStateMessage = TokenRepository.decodeString("")
        }
    }
}
