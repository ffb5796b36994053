/*
 * Stand-in for the platform's GraphQL server (not the real service): answers the request layer's
 * operations from the "requests" part of data.json and the operation's variables, keeping the game
 * sessions registered in memory (per device, up to the device's limit in data.json). An unknown operation or missing variables get a GraphQL error list.
 */
package backend

import graphql.language.Field
import graphql.language.FragmentDefinition
import graphql.language.FragmentSpread
import graphql.language.InlineFragment
import graphql.language.OperationDefinition
import graphql.language.SelectionSet
import graphql.parser.Parser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

/** The GraphQL body of [request] ({operationName, variables, query}), or null if it is not one. */
fun graphQLBody(request: RecordedRequest): JSONObject? {
    if (request.method != "POST") return null
    val body = runCatching { JSONObject(request.body.clone().readUtf8()) }.getOrNull() ?: return null
    return if (body.has("query") || body.has("operationName")) body else null
}

/**
 * [response] with its data cut to the fields the document of [body] selects (under their aliases; inline
 * fragments by the object's __typename, if it has one; named fragments), as a server answers; as it is
 * when [body] carries no document.
 */
fun selectedOnly(body: JSONObject, response: MockResponse): MockResponse {
    val query = body.optString("query").ifEmpty { return response }
    val answer = runCatching { JSONObject(response.getBody()!!.clone().readUtf8()) }.getOrNull() ?: return response
    val data = answer.optJSONObject("data") ?: return response
    val document = Parser.parse(query)
    val fragments = document.getDefinitionsOfType(FragmentDefinition::class.java).associateBy { it.name }
    fun fields(set: SelectionSet, type: String?): List<Field> = set.selections.flatMap { s ->
        val (condition, inner) = when (s) {
            is Field -> return@flatMap listOf(s)
            is InlineFragment -> s.typeCondition?.name to s.selectionSet
            is FragmentSpread -> fragments.getValue(s.name).let { it.typeCondition.name to it.selectionSet }
            else -> null to null
        }
        if (inner != null && (condition == null || type == null || condition == type)) fields(inner, type) else emptyList()
    }
    fun pick(value: Any?, set: SelectionSet?): Any? = when {
        set == null -> value
        value is JSONArray -> JSONArray((0 until value.length()).map { pick(value.get(it), set) })
        value !is JSONObject -> value
        else -> JSONObject().also { out ->
            for (f in fields(set, value.optString("__typename").ifEmpty { null }).filter { value.has(it.name) }) {
                out.put(f.alias ?: f.name, pick(value.get(f.name), f.selectionSet))
            }
        }
    }
    val operation = document.getDefinitionsOfType(OperationDefinition::class.java).first()
    return response.setBody(answer.put("data", pick(data, operation.selectionSet)).toString())
}

fun graphQLData(data: Any): MockResponse =
    MockResponse().setHeader("Content-Type", "application/json").setBody(JSONObject().put("data", data).toString())

fun graphQLError(message: String, classification: String): MockResponse =
    MockResponse().setHeader("Content-Type", "application/json").setBody(
        JSONObject().put("data", JSONObject.NULL).put(
            "errors",
            JSONArray().put(JSONObject().put("message", message).put("extensions", JSONObject().put("classification", classification))),
        ).toString(),
    )

/**
 * Installs the answers to RegisterGameSession, GameSessionStatus and NgpLoginConfiguration, then one
 * for every other GraphQL operation (an error list): install other areas' GraphQL answers before it.
 * Given [msl], the same answers go to GraphQL bodies sent as its message payloads; there the operation
 * name may come under any key (the SDK's key name is hidden): the body's one text value is taken.
 */
fun Backend.installGraphQL(msl: MslServer? = null) {
    val config = data.getJSONObject("requests")
    val sessions = mutableMapOf<String, MutableSet<String>>()
    fun items(success: Boolean) = JSONObject().put("items", JSONArray().put(JSONObject().put("success", success)))
    fun variable(body: JSONObject, name: String): String? =
        body.optJSONObject("variables")?.optString(name)?.takeIf { it.isNotEmpty() }

    fun answer(body: JSONObject): MockResponse {
        return when (val name = body.optString("operationName")) {
            "RegisterGameSession" -> {
                val id = variable(body, "sessionId")
                val device = variable(body, "deviceName")
                if (id == null || device == null) {
                    graphQLError("Variables \$sessionId and \$deviceName are required", "ValidationError")
                } else {
                    val limit = config.getJSONObject("devices").optInt(device, config.getInt("sessionsPerDevice"))
                    val accepted = synchronized(sessions) {
                        val ids = sessions.getOrPut(device) { mutableSetOf() }
                        id in ids || (ids.size < limit && ids.add(id))
                    }
                    graphQLData(JSONObject().put("registerGameSession", items(accepted)))
                }
            }
            "GameSessionStatus" -> {
                val id = variable(body, "sessionId")
                    ?: return graphQLError("Variable \$sessionId is required", "ValidationError")
                graphQLData(JSONObject().put("gameSessionStatus", items(synchronized(sessions) { sessions.values.any { id in it } })))
            }
            "NgpLoginConfiguration" -> graphQLData(config.getJSONObject("loginConfiguration"))
            else -> graphQLError("Unknown operation $name", "ValidationError")
        }
    }

    route({ graphQLBody(it) != null }) { request -> answer(graphQLBody(request)!!) }
    if (msl != null) {
        val next = msl.answer
        msl.answer = { user, payload ->
            val body = runCatching { JSONObject(String(payload)) }.getOrNull()
            val texts = body?.keys()?.asSequence()?.mapNotNull { body.opt(it) as? String }?.toList().orEmpty()
            if (body != null && !body.has("events") && texts.size == 1) {
                answer(JSONObject(body.toString()).put("operationName", texts[0])).getBody()!!.readByteArray()
            } else {
                next(user, payload)
            }
        }
    }
}
