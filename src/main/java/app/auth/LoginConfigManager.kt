/*
 * Fetches the login configuration with a GraphQL query on an IO coroutine and reports the outcome
 * to a listener. fetchLoginConfig runs the query and passes the typed data to handleLoginConfig,
 * which calls onLoginConfigLoaded only when the data, its configuration and its settings are all
 * present; every other path ends in onLoginConfigFailed. Exceptions raised inside the try block
 * are logged, sent to the event Logger as a sign-in failure with the password auth type, and
 * turned into a network or login-config error status. Callbacks run on the IO dispatcher thread,
 * not on the caller's thread.
 */
package app.auth

import android.content.Context
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.mobile.SignedInFailedWithErrors
import com.netflix.cl.model.game.mobile.AuthType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.NgpLoginConfigCallback
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.status.ErrorStatus
import app.status.StatusCodes

class LoginConfigManager(
    context: Context,
    val repository: GraphQLRepository,
    callback: NgpLoginConfigCallback
) {
    /**
     * The NgpLoginConfigCallback passed to the constructor is kept here as a LoginConfigListener,
     * and both the success and failure notifications go through this field.
     */
    val callback: LoginConfigListener = callback

    /**
     * Returns at once, because each call launches a fresh coroutine on Dispatchers.IO; repeated
     * calls therefore run concurrently, and each one reports its own outcome.
     */
    fun fetchLoginConfig() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = repository.query(NgpLoginConfigurationQuery())
                handleLoginConfig(response.data as NgpLoginConfigurationQuery.Data?)
            } catch (e: Exception) {
                Log.error(logTag, errorLogPrefix + e.localizedMessage)

                // An ApolloNetworkException maps to NETWORK_ERROR. Any other exception, including
                // a failed cast of the response data, maps to LOGIN_CONFIG_ERROR.
                val status: Status = if (e is ApolloNetworkException) {
                    ErrorStatus(StatusCode.NETWORK_ERROR)
                } else {
                    ErrorStatus(StatusCode.LOGIN_CONFIG_ERROR)
                }

                Log.error(logTag, statusLogPrefix + status)
                // The failure event carries the numeric code as text and the code's name, and
                // leaves the remaining detail fields null.
                Logger.logEvent(
                    SignedInFailedWithErrors(
                        ErrorDetails(
                            status.statusCode.value.toString(),
                            status.statusCode.name,
                            null,
                            null,
                            null
                        ),
                        AuthType.password
                    )
                )
                callback.onLoginConfigFailed(status)
            }
        }
    }

    /**
     * Checks the data, then its configuration, then its settings. Each missing level logs its own
     * error and falls through to the single failure call at the end, while the full success path
     * returns early so that call is skipped.
     */
    private fun handleLoginConfig(data: NgpLoginConfigurationQuery.Data?) {
        if (data != null) {
            if (data.configuration() != null) {
                Log.info(TokenRepository.decodeString(""), TokenRepository.decodeString("") + data.configuration())

                if (data.settings() != null) {
                    callback.onLoginConfigLoaded(data)
                    return
                } else {
                    Log.error(TokenRepository.decodeString(""), TokenRepository.decodeString(""))
                }

            } else {
                Log.error(TokenRepository.decodeString(""), TokenRepository.decodeString(""))
            }

        } else {
            Log.error(TokenRepository.decodeString(""), TokenRepository.decodeString(""))
        }

        callback.onLoginConfigFailed(StatusCodes.LOGIN_CONFIG_FAILED)
    }

    companion object {
        const val DEFAULT_CODE = 0
        private var errorLogPrefix: String = ""
        private var logTag: String = ""
        private var statusLogPrefix: String = ""

        init {
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(isReflection: Boolean) {
            if (isReflection) initStrings(false)
            errorLogPrefix = TokenRepository.decodeString("")
            logTag = TokenRepository.decodeString("")
            statusLogPrefix = TokenRepository.decodeString("")
        }
    }
}
