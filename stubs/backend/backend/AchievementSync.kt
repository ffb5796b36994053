/*
 * Stand-in for the platform's achievement sync answer (not the real service): keeps the ids of the
 * achievements each SyncAchievements mutation reports and answers how many it took.
 */
package backend

import org.json.JSONObject
import java.util.WeakHashMap

private val synced = WeakHashMap<Backend, MutableList<String>>()

/** The achievement ids reported so far, in order. */
fun Backend.syncedAchievements(): List<String> = synchronized(synced) { synced[this]?.toList() ?: emptyList() }

/** Installs the SyncAchievements answer; install before [installGraphQL]. */
fun Backend.installAchievementSync() {
    route({ graphQLBody(it)?.optString("operationName") == "SyncAchievements" }) { request ->
        val ids = graphQLBody(request)!!.optJSONObject("variables")?.optJSONArray("ids")
            ?: return@route graphQLError("Variable \$ids is required", "ValidationError")
        val list = (0 until ids.length()).map { ids.getString(it) }
        synchronized(synced) { synced.getOrPut(this) { mutableListOf() }.addAll(list) }
        graphQLData(JSONObject().put("syncAchievements", JSONObject().put("synced", list.size)))
    }
}
