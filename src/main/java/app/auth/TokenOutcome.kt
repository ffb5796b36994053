package app.auth

import com.netflix.mediaclient.android.app.Status

/**
 * Result of a token status request.
 */
internal data class TokenOutcome(
    /** Token returned by the service, null otherwise. **/
    val token: String?,
    /** Status of the token status request. **/
    val status: Status,
)
