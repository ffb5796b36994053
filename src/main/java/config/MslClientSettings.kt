package config

import app.drm.widevine.MslEnvironment
import app.platform.AgentBase
import app.status.StatusCodes
import com.android.volley.Request
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import network.RequestClient
import java.net.URL

/**
 * The agent of the SDK's network settings: the server environment and its endpoints, the request queue
 * (addRequest) and the GraphQL repository made over them.
 */
class MslClientSettings(
    clientContext: PlatformClientContext,
    settingsSpecs: List<*>,
    private val keyProvider: (MslEnvironment, RequestClient) -> GraphQLRepository,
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

    override val graphQLRepository: GraphQLRepository by lazy { keyProvider(environment, httpClient) }

    override val agentName: String = "msl_client_settings"

    override fun start() {
        initCompleted(StatusCodes.OK)
    }

    fun addRequest(request: Request<*>) {
        httpClient.add(request)
    }
}
