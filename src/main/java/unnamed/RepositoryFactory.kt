package unnamed

import com.netflix.mediaclient.service.NetflixPlatformProvider
import repository.GameRepository

/** The game details screen's repository, on the running platform's GraphQL repository. */
object RepositoryFactory {
    fun get(): GameRepository = GameRepository { NetflixPlatformProvider.getNetflixPlatform()?.agentRegistry?.graphQLRepository }
}
