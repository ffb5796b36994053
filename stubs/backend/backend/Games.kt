/*
 * Stand-in for the platform's game catalogue (not the real service): answers GameDetails from the
 * "games" part of data.json. The game is found by its id, its shared metadata UUID, or the videoId of
 * the tracking info that arrives in its place (the screen's hidden keys make its extras collide);
 * its related games are listed from their ids.
 */
package backend

import org.json.JSONArray
import org.json.JSONObject

/** Installs the GameDetails answer; install before [installGraphQL]. */
fun Backend.installGames() {
    val games = data.getJSONArray("games")
    fun all() = (0 until games.length()).map(games::getJSONObject)
    fun related(game: JSONObject) = JSONObject()
        .put("id", game.getInt("id")).put("title", game.getString("gameName"))
        .put("genre", game.getJSONObject("moreGameDetails").optString("genre"))
        .put("artworkUrl", game.optString("appIconImageUrl")).put("unifiedEntityId", "Game:" + game.getInt("id"))
        .put("sharedMetadataUUID", game.opt("sharedMetadataUUID"))

    route({ graphQLBody(it)?.optString("operationName") == "GameDetails" }) { request ->
        val variables = graphQLBody(request)!!.optJSONObject("variables") ?: JSONObject()
        val id = variables.optInt("gameId")
        val uuid = variables.optString("sharedMetadataUuid")
        val trackedId = runCatching { JSONObject(uuid).optInt("videoId") }.getOrNull()
        val game = all().firstOrNull { it.getInt("id") == id || it.optString("sharedMetadataUUID") == uuid }
            ?: all().firstOrNull { it.getInt("id") == trackedId }
            ?: return@route graphQLError("No game $id", "NotFound")
        val answer = JSONObject(game.toString())
        val ids = game.optJSONArray("relatedIds") ?: JSONArray()
        answer.remove("relatedIds")
        answer.remove("id")
        answer.put("relatedGames", JSONArray(all().filter { g -> (0 until ids.length()).any { ids.getInt(it) == g.getInt("id") } }.map(::related)))
        graphQLData(JSONObject().put("game", answer))
    }
}
