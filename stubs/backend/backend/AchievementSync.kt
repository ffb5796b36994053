/*
 * Stand-in for the platform's achievement service (not the real service): keeps the ids of the
 * achievements each SyncAchievements mutation reports, with the signed-in account's current profile, and
 * answers how many it took; answers the Achievements query from the "achievements" list of data.json (an
 * id that profile synced counts as unlocked, beside those the list starts unlocked).
 */
package backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.WeakHashMap

private val synced = WeakHashMap<Backend, MutableList<Pair<String?, String>>>()

/** The achievement ids reported so far, in order. */
fun Backend.syncedAchievements(): List<String> = synchronized(synced) { synced[this]?.map { it.second } ?: emptyList() }

/**
 * Installs the SyncAchievements and Achievements answers, for the current profile of the account signed in
 * as [accounts] says (none without [accounts]); install before [installGraphQL].
 */
fun Backend.installAchievementSync(accounts: AccountsState? = null) {
    fun profile() = accounts?.signedIn?.getString("activeProfile")
    route({ graphQLBody(it)?.optString("operationName") == "Achievements" }) {
        val list = data.optJSONArray("achievements") ?: JSONArray()
        val unlocked = synchronized(synced) { synced[this]?.filter { it.first == profile() }?.map { it.second } ?: emptyList() }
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
        synchronized(synced) { synced.getOrPut(this) { mutableListOf() }.addAll(list.map { profile() to it }) }
        graphQLData(JSONObject().put("syncAchievements", JSONObject().put("synced", list.size)))
    }
}

/** Pushes the unlock of the achievement [title] over the live channel to the game's subscription to unlocks. */
fun LiveChannel.pushUnlock(title: String) = push(
    synchronized(subscriptions) { subscriptions.entries.last { it.value.optString("key") == "achievementUnlocked" }.key },
    JSONObject().put("title", title),
)
