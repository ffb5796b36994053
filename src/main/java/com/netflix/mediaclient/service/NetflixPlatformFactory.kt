/*
 * Builds one platform object from a client context by creating a fixed, ordered series of agents
 * and passing them to NetflixPlatformImpl. createNetflixPlatform installs an exception handler,
 * starts a telemetry session, and then appends each agent. The agents are added in this order:
 * telemetry, settings, Widevine, MSL key exchange, user, profile, config, cache, device user,
 * sync, socket and shared flow. A single DrmErrorReporter is shared by the Widevine and MSL
 * agents. createGraphQlRepository is handed over as a function reference, so the settings agent
 * decides when repositories are made.
 */
package com.netflix.mediaclient.service

import app.drm.msl.MslKeyExchangeAgent
import app.drm.widevine.MslEnvironment
import app.drm.widevine.WidevineSetup
import app.events.upload.TelemetryAgent
import app.events.upload.SessionStarter
import app.events.upload.UncaughtExceptionReporter
import app.pushpayload.XorStringDecoder
import app.flow.SessionConfig
import app.flow.SharedFlowAgent
import app.gamesession.ProfileAgent
import app.platform.CacheAgent
import app.platform.SyncAgent
import app.socket.NetflixPlatformAgent
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.user.ConfigAgent
import com.netflix.mediaclient.service.user.UserAgentImpl
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import drm.DrmErrorReporter
import graphql.PlatformGraphQLRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.norvivia.NetworkClient
import config.MslClientSettings
import network.RequestClient
import prefs.PlatformSettings
import reporting.ErrorEventSink
import service.agent.PlatformUserAgent
import settings.SettingsProvider
import transport.GraphQLClientFactory
import transport.VolleyHttpEngine

object NetflixPlatformFactory {

    @JvmField
    val uploadSpecs: List<String> = emptyList()

    @JvmField
    val graphQlSpecs: List<String> = emptyList()

    /**
     * Each list from here on holds one entry from decodeString, built when the object is first
     * initialized. Each list is passed to exactly one agent below.
     */
    @JvmField
    val widevineSpecs = listOf(NetflixPlatformProvider.decodeString(""))

    @JvmField
    val mslSpecs = listOf(NetflixPlatformProvider.decodeString(""))

    @JvmField
    val userSpecs = listOf(NetflixPlatformProvider.decodeString(""))

    @JvmField
    val profileSpecs = listOf(NetflixPlatformProvider.decodeString(""))

    @JvmField
    val configSpecs = listOf(NetflixPlatformProvider.decodeString(""))

    @JvmField
    val deviceSpecs = listOf(NetflixPlatformProvider.decodeString(""))

    @JvmField
    val syncSpecs = listOf(NetflixPlatformProvider.decodeString(""))

    @JvmField
    val cacheSpecs = listOf(NetflixPlatformProvider.decodeString(""))

    @JvmField
    val socketSpecs = listOf(NetflixPlatformProvider.decodeString(""))

    @JvmField
    val flowSpecs = listOf(NetflixPlatformProvider.decodeString(""))

    /**
     * Points an HTTP engine at env.baseUrl() over the given client, then wraps it in a repository.
     */
    @JvmStatic
    fun createGraphQlRepository(
        env: MslEnvironment,
        client: RequestClient,
    ): GraphQLRepository {
        val wellKnown = VolleyHttpEngine(
            endpoint = env.baseUrl().toString(),
            httpClient = client,
        )
        // relay is null when SettingsProvider.current() returns null.
        return PlatformGraphQLRepository(
            clientFactory = GraphQLClientFactory(wellKnown),
            relay = (SettingsProvider.current() as PlatformSettings?)?.endpoint,
        )
    }

    /**
     * Concurrent callers run one at a time on the object's monitor. Each call builds a new list of
     * agents and a new NetflixPlatformImpl.
     */
    @Synchronized
    fun createNetflixPlatform(clientContext: PlatformClientContext): NetflixPlatformImpl {
        Log.debug(
            NetflixPlatformProvider.decodeString(""),
            NetflixPlatformProvider.decodeString(""),
        )

        val agents = mutableListOf<Agent>()

        val context = clientContext.context
        // The handler is installed before any agent is constructed, so it is already in place
        // while the agents below are built.
        UncaughtExceptionReporter.installHandler(XorStringDecoder(clientContext.appContext))
        // The !! throws a NullPointerException if startSession returns null, which ends creation
        // before any other agent exists.
        agents += TelemetryAgent(
            clientContext = clientContext,
            sessionState = SessionStarter.startSession(context)!!,
            endpoints = uploadSpecs,
        )

        // In this method, only the settings agent receives this client.
        val httpClient = NetworkClient(context)
        // Passes ::createGraphQlRepository as a factory rather than a repository, so no repository
        // is built here.
        agents += MslClientSettings(
            clientContext = clientContext,
            settingsSpecs = graphQlSpecs,
            repositoryFactory = ::createGraphQlRepository,
            httpClient = httpClient,
        )

        // One reporter instance is shared by the Widevine and MSL key exchange agents.
        val errorReporter = DrmErrorReporter(clientContext.context, ErrorEventSink())

        agents += WidevineSetup(
            context = clientContext,
            listeners = widevineSpecs,
            statusReporter = errorReporter,
            coroutineContext = Dispatchers.IO,
        )
        agents += MslKeyExchangeAgent(
            context = clientContext,
            statusListener = errorReporter,
            entries = mslSpecs,
        )

        agents += UserAgentImpl(
            clientContext = clientContext,
            userSpecs = userSpecs,
        )
        agents += ProfileAgent(
            clientContext = clientContext,
            profileSpecs = profileSpecs,
        )
        agents += ConfigAgent(
            clientContext = clientContext,
            configSpecs = configSpecs,
        )

        agents += CacheAgent(
            context = clientContext,
            config = cacheSpecs,
        )

        // Both the dispatcher and the coroutine context are Dispatchers.IO.
        agents += PlatformUserAgent(
            context = clientContext,
            deviceSpecs = deviceSpecs,
            dispatcher = Dispatchers.IO,
            coroutineContext = Dispatchers.IO,
        )

        agents += SyncAgent(
            clientContext = clientContext,
            syncSpecs = syncSpecs,
        )

        agents += NetflixPlatformAgent(
            clientContext = clientContext,
            socketSpecs = socketSpecs,
        )
        // The session config is active with a 1000 ms timeout. Adding SupervisorJob means one
        // failing child coroutine does not cancel its siblings.
        agents += SharedFlowAgent(
            clientContext = clientContext,
            streamSpecs = flowSpecs,
            streamConfig = SessionConfig(
                active = true,
                timeoutMillis = 1000L,
                verbose = false,
                debug = false,
            ),
            dispatcher = Dispatchers.IO + SupervisorJob(),
        )

        // toList() copies the agents in the order they were added. No game agents are supplied.
        return NetflixPlatformImpl(
            clientContext = clientContext,
            pluginAgents = agents.toList(),
            gameAgents = emptyList(),
        )
    }
}
