package impl

import component.SdkComponent
import tracking.SessionLogger

class SdkComponentImpl private constructor() : SdkComponent {
    /** Logs the presentation session of each screen a sign-in activity shows. */
    val sessionLogger: SessionLogger? = SessionLogger()

    companion object {
        @JvmStatic
        val instance = SdkComponentImpl()
    }
}
