/*
 * Adapts the platform's agent-listener callbacks to a suspended coroutine. Either the status
 * callback or the user-agent-ready callback resumes the continuation with a Status and then
 * unregisters this listener from the platform.
 */
package app.platform

import com.netflix.mediaclient.util.StringDecoder
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatform
import com.netflix.mediaclient.service.user.UserAgent
import kotlinx.coroutines.CancellableContinuation
import app.status.StatusCodes

class StatusContinuation(
    private val continuation: CancellableContinuation<in Status>,
    private val platform: NetflixPlatform
) : AgentListener {

    override fun onStatus(status: Status): Unit {
        // A null passed in from Java is replaced with NO_STATUS so the coroutine always resumes
        // with a Status.
        val statusOrDefault: Status = if (status == null) {
            StatusCodes.NO_STATUS
        } else {
            status
        }

        val result = Result.success(statusOrDefault)

        continuation.resumeWith(result)
        platform.removeAgentListener(this)
    }

    override fun onReady(userAgent: UserAgent): Unit {
        // User-agent readiness maps to OK; the UserAgent itself is not passed to the coroutine.
        val statusResult = Result.success(StatusCodes.OK)

        this.continuation.resumeWith(statusResult)

        this.platform.removeAgentListener(this)
    }

    companion object {
        private lateinit var userAgentArgName: String

        init {
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(init: Boolean) {
            if (init) initStrings(false)
            userAgentArgName = StringDecoder.decode("")
        }
    }
}
