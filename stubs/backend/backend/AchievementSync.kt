/*
 * Stand-in for the platform's achievement service (not the real service): keeps the ids of the
 * achievements each SyncAchievements mutation reports and answers how many it took; answers the
 * Achievements query from the "achievements" list of data.json (an id in the synced list counts as unlocked).
 */
package backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.WeakHashMap

private val synced = WeakHashMap<Backend, MutableList<String>>()

/** The achievement ids reported so far, in order. */
fun Backend.syncedAchievements(): List<String> = synchronized(synced) { synced[this]?.toList() ?: emptyList() }

/** Installs the SyncAchievements and Achievements answers; install before [installGraphQL]. */
fun Backend.installAchievementSync() {
    route({ graphQLBody(it)?.optString("operationName") == "Achievements" }) {
        val list = data.optJSONArray("achievements") ?: JSONArray()
        val unlocked = syncedAchievements()
        val answer = JSONArray()
        for (i in 0 until list.length()) {
            val a = JSONObject(list.getJSONObject(i).toString())
            if (a.getString("id") in unlocked) a.put("unlocked", true)
            answer.put(a)
        }
        graphQLData(JSONObject().put("achievements", answer))
    }
    route({ graphQLBody(it)?.optString("operationName") == "SyncAchievements" }) { request ->
        val ids = graphQLBody(request)!!.optJSONObject("variables")?.optJSONArray("ids")
            ?: return@route graphQLError("Variable \$ids is required", "ValidationError")
        val list = (0 until ids.length()).map { ids.getString(it) }
        synchronized(synced) { synced.getOrPut(this) { mutableListOf() }.addAll(list) }
        graphQLData(JSONObject().put("syncAchievements", JSONObject().put("synced", list.size)))
    }
}

/** Pushes the unlock of the achievement [title] over the live channel to the game's subscription to unlocks. */
fun LiveChannel.pushUnlock(title: String) = push(
    synchronized(subscriptions) { subscriptions.entries.last { it.value.optString("key") == "achievementUnlocked" }.key },
    JSONObject().put("title", title),
)
