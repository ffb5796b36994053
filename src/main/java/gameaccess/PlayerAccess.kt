package gameaccess

import com.apollographql.apollo3.exception.ApolloException
import com.netflix.mediaclient.Log
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository

/**
 * The player access check of the signed-in profile ([profileGuid], null when none): the server says
 * whether its player may play; without a profile or an answer there is no access.
 */
class PlayerAccess(
    private val repository: GraphQLRepository,
    private val profileGuid: () -> String?,
) {
    suspend fun checkAccess(reason: String): AccessResult {
        val guid = profileGuid() ?: return AccessResult(AccessStatus.PLAYER_ACCESS_DENIED)
        return try {
            val response = repository.execute(PlayerAccessQuery(guid, reason))
            val data = response.data ?: return AccessResult(AccessStatus.PLAYER_ACCESS_ERROR)
            AccessResult(if (data.hasAccess) AccessStatus.PLAYER_ACCESS_OK else AccessStatus.PLAYER_ACCESS_DENIED)
        } catch (e: ApolloException) {
            Log.error(TAG, "player access check failed: $e")
            AccessResult(AccessStatus.PLAYER_ACCESS_ERROR)
        }
    }

    companion object {
        private const val TAG = "PlayerAccess"
    }
}
