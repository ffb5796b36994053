/*
 * Parses the achievements query's JSON answer into Achievement models, one per array element.
 */
package app.achievement.data

import com.apollographql.apollo3.api.Query
import com.netflix.games.progression.achievements.uiInfra.api.models.Achievement
import org.json.JSONObject
import schema.JsonQuery
import schema.str

/** The current profile's achievements in this game, locked and unlocked. */
class AchievementsQuery : JsonQuery<AchievementsQuery.Data>(
    "Achievements",
    "query Achievements { achievements { id title description imageUrl unlocked } }",
) {
    override fun parse(data: JSONObject): Data {
        val list = data.optJSONArray("achievements")
        // A missing achievements array gives the range 0 until 0, so the list is empty and list!!
        // is never reached.
        return Data((0 until (list?.length() ?: 0)).map { i ->
            val a = list!!.getJSONObject(i)
            // A missing id throws from getString, while a missing unlocked flag reads as false.
            Achievement(a.getString("id"), a.str("title"), a.str("description"), a.str("imageUrl"), a.optBoolean("unlocked"))
        })
    }

    class Data(val achievements: List<Achievement>) : Query.Data
}
