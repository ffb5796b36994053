package app.auth

import com.netflix.mediaclient.android.app.Status

/**
 * Result of an SDK token request.
 */
data class TokenResult(
    /** Token returned by the service, null otherwise. **/
    val token: String?,
    /** Status of the token request. **/
    val status: Status,
)
