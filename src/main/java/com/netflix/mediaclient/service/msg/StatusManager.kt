/*
 * Asks the GraphQL repository for the status of a session on a background IO coroutine and reports
 * success or failure to the listener from that thread. handleStatusResponse judges the response.
 * Only exceptions from the request pass through reportError, which logs the failure, records an
 * ErrorOccurred event and hands the status back for the listener.
 */
package com.netflix.mediaclient.service.msg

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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import operations.StatusData
import operations.StatusRequest
import app.status.ErrorStatus
import app.status.StatusCodes

class StatusManager(val sessionId: String, val repository: GraphQLRepository, val callback: StatusListener) {

    companion object {
        const val DEFAULT_CODE = 0

        /**
         * Both values are decoded once, when the companion is first loaded, and every reportError
         * call reuses them.
         */
        private val logPrefix = StringDecoder.unscramble("")
        private val logTag = StringDecoder.unscramble("")

        /** Succeeds only when the first returned item reports success; otherwise reports a failure. */
        @JvmStatic
        fun handleStatusResponse(manager: StatusManager, data: StatusData?) {
            // Null data, a null result or null items all lead to the same STATUS_FAILED notice.
            val statusList = data?.result?.items
            if (statusList == null) {
                Log.error(StringDecoder.unscramble(""), StringDecoder.unscramble(""))
                manager.callback.onError(StatusCodes.STATUS_FAILED)
            } else if (statusList.isEmpty() || statusList[0]?.success != true) {
                Log.error(StringDecoder.unscramble(""), StringDecoder.unscramble(""))
                manager.callback.onError(StatusCodes.STATUS_FAILED)
            } else {
                manager.callback.onSuccess()
            }
        }
    }

    fun fetchStatus() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Uses the nullable data, so a response that carries GraphQL errors alongside data
                // is still judged by its items.
                handleStatusResponse(this@StatusManager, repository.execute(StatusRequest(sessionId)).data)
            } catch (e: Exception) {
                // reportError returns its argument, so the listener gets the same ErrorStatus that
                // was logged.
                callback.onError(
                    reportError(ErrorStatus(if (e is ApolloNetworkException) StatusCode.NETWORK_ERROR else StatusCode.STATUS_REQUEST_FAILED))
                )
            }
        }
    }

    /**
     * Does not notify the listener, so the caller must pass the returned status on.
     */
    private fun reportError(status: Status): Status {
        Log.error(logTag, logPrefix + status)
        Logger.logEvent(
            ErrorOccurred(
                null,
                ErrorType.notification,
                ErrorDetails(status.statusCode.name, status.statusCode.value.toString(), false, null, null),
                NetflixPlatformProvider.gamePlaySessionId,
            )
        )
        return status
    }
}
