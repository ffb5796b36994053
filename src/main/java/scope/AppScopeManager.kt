package scope

import android.content.Context
import com.netflix.mediaclient.service.user.UserAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app-wide scope of the SDK's cached data, bound to the account agent once it is known. */
class AppScopeManager(val context: Context) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    var userAgent: UserAgent? = null
        private set

    fun register(agent: UserAgent) {
        userAgent = agent
    }
}
