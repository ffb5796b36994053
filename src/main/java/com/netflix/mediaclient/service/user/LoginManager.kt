/*
 * Signs a user in with password credentials and reports the outcome to the analytics logger. login
 * overwrites the stored profile GUID, fetches account data through AuthRepository and retries once
 * on failure by calling itself with retryOnFailure set to false. On success it passes the account
 * data to the inherited syncUserState. reportFailure turns any failing Status into a
 * SignedInFailedWithErrors event and returns it unchanged.
 */
package com.netflix.mediaclient.service.user

import app.drm.msl.DataAgent
import android.os.Handler
import app.auth.AuthRepository
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.mobile.SignInSucceeded
import com.netflix.cl.model.event.discrete.game.mobile.SignedInFailedWithErrors
import com.netflix.cl.model.game.mobile.AuthType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.StringDecodingContinuation.Companion.decodeString
import com.netflix.mediaclient.util.ContextPrefs
import app.status.StatusCodes

class LoginManager(
    handler: Handler,
    userAgent: UserAgentImpl,
    dataAgent: DataAgent
) : UserProfileSyncer(handler, userAgent, dataAgent) {

    /**
     * The error details carry both the status code's name and its numeric value; the status is
     * returned so callers can report and return in one expression.
     */
    fun reportFailure(status: Status): Status {
        Log.debug(decodeString(""), "$packageName${decodeString("")}$status")
        val errorDetails = ErrorDetails(
            status.getStatusCode().name,
            status.getStatusCode().value.toString(),
            true,
            null,
            null
        )
        Logger.logEvent(SignedInFailedWithErrors(errorDetails, AuthType.password))
        return status
    }

    suspend fun login(
        params: LoginParams,
        retryOnFailure: Boolean
    ): Status {
        val previousUserId = userAgent.getStateHolder().sessionStore.currentProfileGuid
        if (previousUserId != null) {
            Log.warn(decodeString(""), decodeString("") + previousUserId)
        }
        // The stored profile GUID is overwritten before authenticating, whatever its earlier value
        // was.
        userAgent.getStateHolder().sessionStore.updateProfileGuid(decodeString(""))

        val authResult = AuthRepository(userAgent.graphQLRepository, params).fetchWithContext()
        val accountData = authResult.accountData
        // A success status without account data also counts as failure, because syncUserState
        // needs non-null data.
        if (!authResult.status.isSuccess || accountData == null) {
            if (!retryOnFailure) {
                Log.error(decodeString(""), decodeString("") + authResult.status.statusCode)
                return reportFailure(authResult.status)
            }

            Log.debug(decodeString(""), decodeString(""))
            // Recursion stops after one retry because the retry passes false: login(p, true) fails
            // and calls login(p, false), and if that fails too it returns the reported status.
            return login(params, false)
        }

        val processResult = syncUserState(accountData)
        return if (processResult.isSuccess) {
            Log.debug(decodeString(""), "$packageName${decodeString("")}")
            Log.debug(decodeString(""), "$packageName${decodeString("")}")
            Logger.logEvent(SignInSucceeded(AuthType.password))
            // The flag is written only after the sync succeeds, and the caller then gets
            // StatusCodes.OK rather than the sync status.
            ContextPrefs.putBoolean(userAgent.context, decodeString(""), true)
            StatusCodes.OK
        } else {
            Log.error(decodeString(""), "$packageName${decodeString("")}")
            reportFailure(processResult)
        }
    }

    companion object
}
