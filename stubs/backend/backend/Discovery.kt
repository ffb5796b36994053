/*
 * Stand-in for the platform's discovery page server (not the real service): answers DiscoveryPage (the
 * sections of the "discovery" part of data.json, a few at a time, the rest by the page's cursor),
 * DiscoverySection (a section's further items, its section key being the cursor "key@offset") and
 * AutoLoginToken (a token for the account page, one per signed-in account; refused when nobody is signed in).
 */
package backend

import org.json.JSONArray
import org.json.JSONObject

/** Installs the discovery and auto-login answers (signed in as [accounts] says); install before [installGraphQL]. */
fun Backend.installDiscovery(accounts: AccountsState) {
    val config = data.getJSONObject("discovery")
    val sections = config.getJSONArray("sections")
    val perPart = config.getInt("sectionsPerPart")
    val items = config.getInt("itemsPerPart")

    fun part(section: JSONObject, offset: Int): JSONObject {
        val all = section.optJSONArray("entities") ?: JSONArray()
        val answer = JSONObject(section.toString()).put("entities", JSONArray())
        for (i in offset until minOf(offset + items, all.length())) answer.getJSONArray("entities").put(all.get(i))
        if (offset + items < all.length()) answer.put("endCursor", "${section.getString("key")}@${offset + items}")
        return answer
    }

    route({ graphQLBody(it)?.optString("operationName") in setOf("DiscoveryPage", "DiscoverySection", "AutoLoginToken") }) { request ->
        val body = graphQLBody(request)!!
        val variables = body.optJSONObject("variables") ?: JSONObject()
        when (body.getString("operationName")) {
            "DiscoveryPage" -> {
                val path = variables.optString("path").ifEmpty { return@route graphQLError("Variable \$path is required", "ValidationError") }
                val start = variables.optString("cursor").removePrefix("page:").toIntOrNull() ?: 0
                val answer = JSONArray()
                for (i in start until minOf(start + perPart, sections.length())) answer.put(part(sections.getJSONObject(i), 0))
                val page = JSONObject().put("pageKey", path).put("logoUrl", url(config.optString("logoUrl"))).put("sections", answer)
                if (start + perPart < sections.length()) page.put("nextCursor", "page:${start + perPart}")
                graphQLData(JSONObject().put("discoveryPage", page))
            }
            "DiscoverySection" -> {
                val (key, offset) = variables.optString("sectionKey").split("@").let { it[0] to (it.getOrNull(1)?.toIntOrNull() ?: 0) }
                val section = (0 until sections.length()).map { sections.getJSONObject(it) }.firstOrNull { it.getString("key") == key }
                    ?: return@route graphQLError("Unknown section $key", "NotFound")
                graphQLData(JSONObject().put("discoverySection", part(section, offset)))
            }
            else -> accounts.signedIn?.let { graphQLData(JSONObject().put("autoLoginToken", JSONObject().put("token", "autologin-" + it.getString("guid")))) }
                ?: graphQLError("Nobody is signed in", "Unauthorized")
        }
    }
}
