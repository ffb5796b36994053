/*
 * Turns refusals from the gamer access check into ErrorStatus values. Auth codes go through
 * ErrorStatusMapper, and each error category maps to one StatusCode, with the reason copied into
 * the message.
 */
package statusmapping

import app.auth.ErrorStatusMapper
import app.status.ErrorStatus
import authresult.CheckErrorCategory
import com.netflix.mediaclient.StatusCode

/** The status for what the server refused in the gamer access check. */
object StatusMapper {
    fun fromAuthCode(code: String?, reason: String?): ErrorStatus = ErrorStatusMapper.fromAuthCode(code, reason)

    fun fromErrorCategory(category: CheckErrorCategory, reason: String?): ErrorStatus {
        // The when has no else branch, so it must cover every category, and a new category needs
        // its branch here before this compiles.
        val status = ErrorStatus(
            when (category) {
                CheckErrorCategory.RETRY_LATER -> StatusCode.REATTEMPT_LATER
                CheckErrorCategory.UNEXPECTED_RESPONSE -> StatusCode.UNEXPECTED_REQUEST_RESPONSE
                CheckErrorCategory.PLATFORM_ERROR -> StatusCode.PLATFORM_GENERIC
                CheckErrorCategory.CACHE_ERROR -> StatusCode.CACHE_GENERIC
                CheckErrorCategory.MAX_RECONNECTS -> StatusCode.MAX_RECONNECTS_REACHED
                CheckErrorCategory.FREE_PLAY_LIMIT -> StatusCode.REACHED_FREE_PLAY_LIMIT
                CheckErrorCategory.NOT_ELIGIBLE -> StatusCode.NOT_ELIGIBLE_FOR_GAMES
                CheckErrorCategory.UNKNOWN -> StatusCode.UNEXPECTED_STATUS
            }
        )
        // For example, (RETRY_LATER, "busy") gives REATTEMPT_LATER with message "busy". A null
        // reason leaves the message fields as the constructor set them.
        if (reason != null) {
            status.message = reason
            status.hasMessage = true
        }
        return status
    }
}
