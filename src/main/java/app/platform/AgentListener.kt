package app.platform

import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.UserAgent

/**
 * Told how the platform's start ended: ready (with the user agent) or failed (with the status).
 */
interface AgentListener {
    fun onReady(userAgent: UserAgent)

    fun onStatus(status: Status)
}
