/*
 * Bundles the platform context, user agent, game state, settings and config into a coroutine
 * scope. The auth follow-up flows are launched on it, and by default they run on the IO dispatcher
 * under a fixed coroutine name.
 */
package app.gamesession

import android.content.Context
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.nfgsdk.internal.PlatformClientContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class GameSessionScope(
    val platformContext: PlatformClientContext,
    val userAgent: UserAgent,
    val gameState: GameState,
    settings: AppSettings,
    config: SupportConstants,
    override val coroutineContext: CoroutineContext = Dispatchers.IO + CoroutineName(GamerAccessRefusalFlow.decode(""))
) : CoroutineScope {

    /**
     * Exposed as the wider Settings and Constants types, so AuthChecker casts them back to reach
     * their context.
     */
    val settings: Settings = settings
    val config: Constants = config

    val context: Context = platformContext.appContext
    /**
     * Read once when the scope is built, so later changes to the preference don't show here unless
     * this var is reassigned.
     */
    var featureEnabled = ContextPrefs.getBoolean(context, GamerAccessRefusalFlow.decode(""))
}
