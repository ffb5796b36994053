package agent

import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import imaging.ImageClient

/** What the cache agent sets up for the SDK's screens: the account agent and the media repository. */
class AgentHolder {
    var agent: UserAgent? = null

    val mediaRepository = MediaRepository()

    /** Where the screens' data and images come from. */
    class MediaRepository {
        var graphQLRepository: GraphQLRepository? = null
        var imageClient: ImageClient? = null
    }
}
