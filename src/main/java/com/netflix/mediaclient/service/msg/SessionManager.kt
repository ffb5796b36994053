/*
 * Requests a session for a session id and this device's name through the GraphQL repository on a
 * background IO coroutine, then tells the listener whether it worked. handleSessionResponse judges
 * the response data, and reportError logs a failure, records an ErrorOccurred analytics event and
 * passes the status to the listener. Every listener call runs on the IO thread, not the caller's
 * thread.
 */
package com.netflix.mediaclient.service.msg

import android.content.Context
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.util.DeviceUtil
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import operations.SessionData
import operations.SessionRequest
import app.status.BaseStatus
import app.status.ErrorStatus
import app.status.StatusCodes

class SessionManager(val sessionId: String, context: Context, val repository: GraphQLRepository, val callback: SessionListener) {
    /**
     * Read once at construction; the context itself is not kept as a property.
     */
    val deviceName: String = DeviceUtil.getDeviceName(context)

    companion object {
        const val DEFAULT_CODE = 0

        /** Succeeds only when the first returned item reports success; otherwise reports a failure. */
        @JvmStatic
        fun handleSessionResponse(manager: SessionManager, data: SessionData) {
            // A null item list goes straight to the listener and skips the analytics event that
            // reportError would record.
            val sessionList = data.result.items
            if (sessionList == null) {
                Log.error(StringDecoder.unscramble(""), StringDecoder.unscramble(""))
                manager.callback.onError(StatusCodes.SESSION_FAILED)
            } else if (sessionList.isEmpty() || sessionList[0]?.success != true) {
                Log.error(StringDecoder.unscramble(""), StringDecoder.unscramble(""))
                manager.reportError(StatusCodes.SESSION_FAILED)
            } else {
                manager.callback.onSuccess()
            }
        }
    }

    fun fetchSession() {
        // Returns at once, and the outcome arrives only through the listener.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // dataAssertNoErrors throws when the response has GraphQL errors or no data, so
                // those cases end in the catch as SESSION_REQUEST_FAILED.
                handleSessionResponse(this@SessionManager, repository.execute(SessionRequest(sessionId, deviceName)).dataAssertNoErrors)
            } catch (e: Exception) {
                // Only ApolloNetworkException maps to NETWORK_ERROR. Any other exception,
                // including one thrown by the listener inside onSuccess, becomes
                // SESSION_REQUEST_FAILED.
                reportError(ErrorStatus(if (e is ApolloNetworkException) StatusCode.NETWORK_ERROR else StatusCode.SESSION_REQUEST_FAILED))
            }
        }
    }

    fun reportError(status: BaseStatus) {
        Log.error(StringDecoder.unscramble(""), StringDecoder.unscramble("") + status)
        Logger.logEvent(
            ErrorOccurred(
                null,
                ErrorType.notification,
                ErrorDetails(
                    status.statusCode.name,
                    status.statusCode.value.toString(),
                    false,
                    null,
                    null,
                ),
                NetflixPlatformProvider.gamePlaySessionId,
            )
        )
        // The listener is notified last, after the log line and the analytics event.
        callback.onError(status)
    }
}
