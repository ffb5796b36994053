/*
 * Turns an auth error reason and an optional server message into an SDK Status: the reason's enum
 * position picks a status code, and a new ErrorStatus carries that code together with the message
 * text.
 */
package app.auth

import com.netflix.mediaclient.android.app.Status
import operations.AuthErrorMessage
import schema.AuthErrorReason
import app.status.ErrorStatus
import app.status.StatusCodes

/**
 * Maps auth error reasons to SDK [Status].
 */
internal object StatusMapper {
    fun mapReason(
        reason: AuthErrorReason,
        message: AuthErrorMessage?,
    ): Status {
        // Matching is by ordinal, so reordering the AuthErrorReason enum changes the code each
        // reason gets; any position past 8 falls back to AUTH_FAILED.
        val base = when (reason.ordinal) {
            0 -> StatusCodes.DEVICE_BLOCKED
            1 -> StatusCodes.MISSING_DEVICE_TOKEN
            2 -> StatusCodes.AUTH_SERVER_ERROR
            3 -> StatusCodes.INVALID_DEVICE_TOKEN
            4 -> StatusCodes.INVALID_DEVICE_STATE
            5 -> StatusCodes.CLOCK_SYNC_ERROR
            6 -> StatusCodes.INVALID_DEVICE_SECRET
            7 -> StatusCodes.MISSING_DEVICE_STATE
            8 -> StatusCodes.UNEXPECTED_AUTH_RESPONSE
            else -> StatusCodes.AUTH_FAILED
        }

        val m = message?.message
        return ErrorStatus(base.statusCode).also {
            // hasMessage is false for a null, empty or whitespace-only message, yet the raw
            // message is stored either way.
            it.hasMessage = !m.isNullOrBlank()
            it.message = m
        }
    }
}
