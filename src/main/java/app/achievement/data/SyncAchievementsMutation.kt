package app.achievement.data

import com.apollographql.apollo3.api.Mutation
import org.json.JSONObject
import schema.JsonMutation

/** Reports the achievements with [ids] to the server; it answers how many it took. */
class SyncAchievementsMutation(ids: List<String>) : JsonMutation<SyncAchievementsMutation.Data>(
    "SyncAchievements",
    "mutation SyncAchievements(\$ids: [String!]!) { syncAchievements(ids: \$ids) { synced } }",
    mapOf("ids" to ids),
) {
    override fun parse(data: JSONObject) = Data(data.optJSONObject("syncAchievements")?.optInt("synced") ?: 0)

    class Data(val synced: Int) : Mutation.Data
}
