package session

import com.netflix.depp.impl.pinot.model.PinotSectionData
import com.netflix.games.discovery.uiInfra.api.DiscoveryLogo
import com.netflix.games.discovery.uiInfra.api.DiscoveryLogoEdge
import com.netflix.games.discovery.uiInfra.api.DiscoveryPageEdge
import com.netflix.games.discovery.uiInfra.api.DiscoveryPageResult
import com.netflix.games.discovery.uiInfra.api.DiscoveryRepo
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository

/** The menu's requests to the platform's server: the discovery pages and the account page's sign-in token. */
class SessionRepository(private val repository: () -> GraphQLRepository) : DiscoveryRepo {
    private val graphQLRepository: GraphQLRepository get() = repository()

    override suspend fun fetchPage(path: String): DiscoveryPageResult = fetchMoreSections(path, null)

    override suspend fun fetchSection(pageKey: String, sectionKey: String): PinotSectionData =
        graphQLRepository.execute(DiscoverySectionQuery(pageKey, sectionKey)).dataAssertNoErrors.section

    override suspend fun fetchMoreSections(path: String, cursor: String?): DiscoveryPageResult {
        val data = graphQLRepository.execute(DiscoveryPageQuery(path, cursor)).dataAssertNoErrors
        return DiscoveryPageResult(DiscoveryPageEdge(data.page), data.logoUrl?.let { listOf(DiscoveryLogoEdge(DiscoveryLogo(it))) })
    }

    /** The auto-login token, or null when the server has none for the profile. */
    suspend fun fetchAutoLoginToken(): String? = graphQLRepository.execute(AutoLoginTokenQuery()).dataAssertNoErrors.token
}
