package app.events.upload

import app.cache.FileCache
import app.platform.AgentBase
import app.status.StatusCodes
import com.netflix.cl.Logger
import com.netflix.nfgsdk.internal.PlatformClientContext
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * The telemetry agent: the client-log session ([sessionState]), the uploader of its events
 * ([eventLogger], made when the platform starts the agent, which then sends what the file store kept)
 * and the file store they wait in.
 */
class TelemetryAgent(
    clientContext: PlatformClientContext,
    val sessionState: TelemetryPlatform,
    endpoints: List<String>,
) : AgentBase(clientContext, endpoints) {
    @JvmField
    val retryCount = AtomicInteger()

    @JvmField
    val storage = FileCache(File(context.cacheDir, "events"))

    lateinit var eventLogger: EventLogger

    override val agentName: String = ErrorReporterAdapter.decodeString("")

    override fun start() {
        eventLogger = EventLogger(context, registry())
        Logger.eventSender = eventLogger
        eventLogger.executor.execute(eventLogger.loadTask)
        initCompleted(StatusCodes.OK)
    }
}
