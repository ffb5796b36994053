package unnamed

import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.GameUserManager
import session.SessionRepository

/** The menu's profiles: the user manager of the running platform. */
object ProfileRepoProvider {
    fun get() = ProfileRepo { NetflixPlatformProvider.waitForAgent(GameUserManager::class.java) }
}

/** The menu's server requests, through the running platform's GraphQL repository. */
object SessionRepositoryProvider {
    fun get() = SessionRepository { checkNotNull(NetflixPlatformProvider.getNetflixPlatform()).agentRegistry.graphQLRepository }
}
