package app.platform

import android.content.Context
import android.os.Looper
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.Agent
import com.netflix.mediaclient.service.AgentReadyListener
import com.netflix.mediaclient.util.MainHandlerHolder
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The base of the platform's agents. The platform calls [initialize] once the agent's [dependencies]
 * are ready; the agent does its work in [start] and reports the outcome with [initCompleted], which
 * tells the platform's [AgentCallback] and this agent's [AgentReadyListener]s on the main thread.
 */
abstract class AgentBase(
    @JvmField val platformContext: PlatformClientContext,
    dependencies: List<*>,
) : Agent, CoroutineScope {
    /** The application context. */
    @JvmField
    val context: Context = platformContext.appContext

    override val dependencies: Collection<String> = dependencies.filterIsInstance<String>()

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default

    val tag: String
        get() = agentName

    /** The platform's GraphQL repository, shared through the registry. */
    open val graphQLRepository: GraphQLRepository
        get() = (registry() as AgentRegistry).graphQLRepository

    private var registry: AgentContainer? = null
    private val resolvedDependencies = HashSet<String>()
    private val readyListeners = ArrayList<AgentReadyListener>()
    private var callback: AgentCallback? = null
    private var initCalled = false
    private var status: Status? = null

    /** Does the agent's start-up work; ends by calling [initCompleted]. */
    abstract fun start()

    fun registry(): AgentContainer = checkNotNull(registry) { "$agentName is not attached" }

    fun attach(registry: AgentRegistry) {
        this.registry = registry
        registry.register(this)
    }

    @Synchronized
    override fun isInitCalled(): Boolean = initCalled

    @Synchronized
    override fun isReady(): Boolean = status?.isSuccess == true

    @Synchronized
    override fun addDependencyResolved(name: String?): Boolean {
        if (name == null || name !in dependencies || !resolvedDependencies.add(name)) return false
        return !initCalled && resolvedDependencies.containsAll(dependencies)
    }

    fun initialize(callback: AgentCallback) {
        synchronized(this) {
            if (initCalled) return
            initCalled = true
            this.callback = callback
        }
        start()
    }

    /** Records the outcome of the start-up and tells the platform and the listeners. */
    fun initCompleted(status: Status) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandlerHolder.handler.post { initCompleted(status) }
            return
        }
        val listeners: List<AgentReadyListener>
        synchronized(this) {
            this.status = status
            listeners = readyListeners.toList()
            readyListeners.clear()
        }
        callback?.onAgentStatus(this, status)
        listeners.forEach { tell(it, status) }
    }

    override fun addListener(listener: AgentReadyListener) {
        val current = synchronized(this) {
            status ?: return@synchronized null.also { readyListeners.add(listener) }
        }
        if (current != null) tell(listener, current)
    }

    private fun tell(listener: AgentReadyListener, status: Status) {
        if (status.isSuccess) listener.onReady(this) else listener.onFailed()
    }
}
