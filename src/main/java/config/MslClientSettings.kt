package config

import achievements.AchievementClient
import app.achievement.data.GraphQLAchievementRepository
import app.drm.msl.DataAgent
import app.drm.msl.MslKeyExchangeAgent
import app.drm.widevine.MslEnvironment
import app.platform.AgentBase
import app.platform.AgentRegistry
import app.status.StatusCodes
import com.android.volley.Request
import com.netflix.mediaclient.service.msl.volley.MSLVolleyRequest
import com.netflix.mediaclient.service.webclient.volley.HttpsVolleyRequest
import com.netflix.mediaclient.servicemgr.NetflixDataRequest
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import network.RequestClient
import sync.AchievementSyncerProvider
import java.net.URL

/**
 * The agent of the SDK's network settings: the server environment and its endpoints, the request queue
 * (addRequest); once started, the platform's GraphQL repository made over them.
 */
class MslClientSettings(
    clientContext: PlatformClientContext,
    settingsSpecs: List<*>,
    private val repositoryFactory: (MslEnvironment, RequestClient) -> GraphQLRepository,
    private val httpClient: RequestClient,
) : AgentBase(clientContext, settingsSpecs), MslConfig {
    /** An endpoint of the environment, by its path. */
    class Endpoint(private val environment: MslEnvironment, private val path: String) {
        fun getUrl(): URL = URL(environment.getUrl(path))
    }

    @JvmField
    val environment: MslEnvironment = MslEnvironment.resolve(context)

    @JvmField
    val endpoints: MslEnvironment = environment

    @JvmField
    val endpoint = Endpoint(environment, "graphql")

    override val agentName: String = "msl_client_settings"

    /** Builds the platform's GraphQL repository over the environment and the request queue, and the
     * achievement syncer that reads and syncs achievements through it. */
    override fun start() {
        val repository = repositoryFactory(environment, httpClient)
        (registry() as AgentRegistry).graphQLRepository = repository
        AchievementSyncerProvider.setSyncer(GraphQLAchievementRepository(AchievementClient()).also { it.graphQlRepository = repository })
        initCompleted(StatusCodes.OK)
    }

    /** Queues [request]; a message-security request gets these settings, the MSL client and its URL
     * first; a plain HTTPS request gets its URL in the environment. */
    fun addRequest(request: NetflixDataRequest) {
        if (request is MSLVolleyRequest<*>) {
            request.config = this
            request.requestClient = ((registry() as AgentRegistry).getAgent(DataAgent::class.java) as MslKeyExchangeAgent).mslClient
            request.prepareUrl()
        } else if (request is HttpsVolleyRequest<*>) {
            request.setup(environment)
        }
        httpClient.add(request as Request<*>)
    }
}
