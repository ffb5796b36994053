package app.status

import com.netflix.mediaclient.StatusCode

/**
 * A failed [BaseStatus] that may carry a message for the user and the error that caused it.
 */
open class ErrorStatus(code: StatusCode) : BaseStatus(code) {
    /** Message to show; [hasMessage] tells whether it should be shown. */
    var message: String? = null
    var hasMessage: Boolean = false
    var cause: Throwable? = null

    override fun shouldShowSupport(): Boolean = hasMessage

    override fun toString(): String = if (message != null) "${statusCode.name}: $message" else statusCode.name
}
