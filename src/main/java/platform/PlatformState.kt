package platform

import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.Agent

/**
 * How the platform's start ended: its status and the agent it came from, if any.
 */
class PlatformState(val status: Status, val agent: Agent?)
