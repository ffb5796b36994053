/*
 * Stand-in for the platform's player-identity server (not the real service): game handles. It holds the
 * taken handles of data.json, says whether one is free, suggests a free one, and saves one (then taken).
 */
package backend

import org.json.JSONObject

/** Installs the handle answers; install before [installGraphQL]. Returns the set of taken handles. */
fun Backend.installHandles(): MutableSet<String> {
    val handles = data.getJSONObject("handles")
    val taken = (0 until handles.getJSONArray("taken").length()).map { handles.getJSONArray("taken").getString(it) }.toMutableSet()
    fun isTaken(handle: String) = synchronized(taken) { taken.any { it.equals(handle, ignoreCase = true) } }
    fun refused(message: String) = JSONObject().put("result", "HandleTaken").put(
        "alert",
        JSONObject().put("message", JSONObject().put("alertText", JSONObject().put("text", message))).put("errorCode", "-201"),
    )
    val names = setOf("CheckHandleAvailability", "SetHandle", "SuggestHandle")

    route({ graphQLBody(it)?.optString("operationName") in names }) { request ->
        val body = graphQLBody(request)!!
        val vars = body.optJSONObject("variables") ?: JSONObject()
        val handle = vars.optString("handle")
        when (body.getString("operationName")) {
            "CheckHandleAvailability" -> graphQLData(JSONObject().put("checkHandleAvailability",
                if (isTaken(handle)) refused(handles.getString("takenMessage")) else JSONObject().put("result", "Ok")))
            "SetHandle" -> graphQLData(JSONObject().put("setHandle",
                if (isTaken(handle)) refused(handles.getString("takenMessage"))
                else JSONObject().put("result", "Ok").put("handle", handle).also { synchronized(taken) { taken += handle } }))
            else -> {
                val free = generateSequence(1) { it + 1 }.map { handles.getString("suggestionPrefix") + it }.first { !isTaken(it) }
                graphQLData(JSONObject().put("suggestHandle", JSONObject().put("handle", free)))
            }
        }
    }
    return taken
}
