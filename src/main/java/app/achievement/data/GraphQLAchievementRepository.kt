/*
 * Carries out achievement syncing and fetching through a GraphQL repository. Each call wraps its
 * arguments in a mutation or query, runs it through graphQlRepository and reads the response
 * through dataAssertNoErrors. graphQlRepository is lateinit, so it must be assigned before either
 * suspend method runs. The companion holds a key table that is built once and then shared by every
 * decode call.
 */
package app.achievement.data

import achievements.AchievementClient
import com.netflix.games.progression.achievements.uiInfra.api.AchievementsRepo
import com.netflix.games.progression.achievements.uiInfra.api.models.Achievement
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository

class GraphQLAchievementRepository (
    val achievementCl: AchievementClient,
) : AchievementSyncer, AchievementsRepo {

    /**
     * Must be set before syncAchievements or fetchAchievements runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var graphQlRepository: GraphQLRepository

    override suspend fun syncAchievements(ids: List<String>) {
        graphQlRepository.execute(SyncAchievementsMutation(ids)).dataAssertNoErrors
    }

    override suspend fun fetchAchievements(): List<Achievement> =
        graphQlRepository.execute(AchievementsQuery()).dataAssertNoErrors.achievements

    companion object {
        @JvmField
        var keyTable: CharArray? = null

        /** XOR-decodes [s] with a key table that is generated on first use. */
        @JvmStatic
        fun decode(s: String): String {
            if (keyTable == null) {
                val table = CharArray(32767)
                keyTable = table
                var key = 3
                for (i in 0 until 32767) {
                    key = (key + (key xor i) + 107) % 63
                    table[i] = key.toChar()
                }
            }
            val table = keyTable!!
            val result = CharArray(s.length)
            val chars = s.toCharArray()
            for (i in s.indices) {
                // Each character is XORed with the table entry at the same position, so decoding a
                // string twice gives back the input.
                result[i] = (chars[i].code xor table[i].code).toChar()
            }
            return String(result)
        }
    }
}
