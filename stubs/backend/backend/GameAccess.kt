/*
 * Stand-in for the platform's game access answers (not the real service): the gamer access token check
 * and the player access check, answered from each profile's account state kept here. A profile has no
 * access until a test's own call sets its account active; a test may also make the token check refuse
 * with a category.
 */
package backend

import org.json.JSONObject
import java.util.WeakHashMap

private class AccessState {
    val active = mutableSetOf<String>()
    val refusals = mutableMapOf<String, String>()
    var renewals = 0
}

private val states = WeakHashMap<Backend, AccessState>()

private fun Backend.access(): AccessState = synchronized(states) { states.getOrPut(this) { AccessState() } }

/** Sets the account of [profileGuid] active (or not): only then does the profile have access. */
fun Backend.setAccountActive(profileGuid: String, active: Boolean = true) = access().run {
    synchronized(this) { if (active) this.active.add(profileGuid) else this.active.remove(profileGuid) }
}

/** Makes the gamer access check of [profileGuid] refuse with [category] (null: no refusal). */
fun Backend.refuseGamerAccess(profileGuid: String, category: String?) = access().run {
    synchronized(this) { if (category == null) refusals.remove(profileGuid) else refusals[profileGuid] = category }
}

/** Installs the GamerAccessCheck and PlayerAccess answers; install before [installGraphQL]. */
fun Backend.installGameAccess() {
    val config = data.getJSONObject("gameAccess")
    val state = access()
    fun variable(body: JSONObject, name: String): String? =
        body.optJSONObject("variables")?.optString(name)?.takeIf { it.isNotEmpty() }

    route({ graphQLBody(it)?.optString("operationName") == "GamerAccessCheck" }) { request ->
        val body = graphQLBody(request)!!
        val guid = variable(body, "profileGuid")
        val check = JSONObject().put("gamerAccessToken", variable(body, "gamerAccessToken") ?: JSONObject.NULL)
        synchronized(state) {
            val refusal = guid?.let { state.refusals[it] }
            when {
                guid == null -> check.put("authError", JSONObject().put("code", "NO_PROFILE").put("reason", "no profile"))
                refusal != null -> check.put("errorCategory", JSONObject().put("category", refusal).put("reason", refusal))
                guid !in state.active -> check.put(
                    "errorCategory",
                    JSONObject().put("category", "NOT_ELIGIBLE").put("reason", config.getString("noAccessReason")),
                )
                else -> {
                    state.renewals++
                    check.put("token", "access-$guid-${state.renewals}")
                        .put("expiry", System.currentTimeMillis() + config.getLong("tokenLifetimeMillis"))
                        .put("gamerAccessToken", "gamer-$guid-${state.renewals}")
                }
            }
        }
        graphQLData(JSONObject().put("gamerAccessCheck", check))
    }
    route({ graphQLBody(it)?.optString("operationName") == "PlayerAccess" }) { request ->
        val guid = variable(graphQLBody(request)!!, "profileGuid")
        val hasAccess = synchronized(state) { guid in state.active }
        graphQLData(JSONObject().put("playerAccess", JSONObject().put("hasAccess", hasAccess)))
    }
}
