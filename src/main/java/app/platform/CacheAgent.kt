/*
 * Defines an agent that creates its store, database and holder objects from the app context when
 * constructed. On start it hands itself to a CacheAgentSetup run on the IO dispatcher, which can
 * reach those public fields through the agent.
 */
package app.platform

import com.netflix.mediaclient.util.StringDecoder
import com.netflix.nfgsdk.internal.PlatformClientContext
import scope.AppScopeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.Lazy
import settings.SettingsStore
import db.DbHelper
import cache.CacheClient
import agent.AgentHolder

class CacheAgent(
    context: PlatformClientContext,
    config: List<String>
) : AgentBase(context, config) {
    val cacheStore: AppScopeManager = AppScopeManager(context.appContext)
    val settingsStore: SettingsStore = SettingsStore(context.appContext)
    val agentHolder: AgentHolder = AgentHolder()
    val dbHelper: DbHelper = DbHelper(context.appContext)
    /**
     * The CacheClient is only built on the first read of value.
     */
    val cacheClient: Lazy<CacheClient> = lazy { CacheClient(context.appContext) }
    var socialEnabled: Boolean = false

    override val agentName: String = StringDecoder.decode("")

    override fun start(): Unit {
        this.launch(Dispatchers.IO) { CacheAgentSetup(this@CacheAgent).execute() }
    }

    companion object {
        const val DEFAULT_MODE: Int = 0x0
    }
}
