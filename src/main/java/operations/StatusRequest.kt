/*
 * Defines the session-status query and the types its reply becomes. The query sends the session id
 * as its only variable, and parse hands the reply JSON to Gson, which fills StatusData through the
 * result alias.
 */
package operations

import com.apollographql.apollo3.api.Query
import com.netflix.mediaclient.util.JsonUtils
import org.json.JSONObject
import schema.JsonQuery

/** Asks whether the game session [sessionId] is registered and live. */
class StatusRequest(val sessionId: String) :
    JsonQuery<StatusData>(NAME, DOCUMENT, mapOf("sessionId" to sessionId)) {

    /**
     * Gson reads the whole data object; fields the reply lacks stay null.
     */
    override fun parse(data: JSONObject): StatusData = JsonUtils.gson.fromJson(data.toString(), StatusData::class.java)

    companion object {
        const val NAME = "GameSessionStatus"
        const val DOCUMENT = "query GameSessionStatus(\$sessionId: ID!) " +
            "{ result: gameSessionStatus(sessionId: \$sessionId) { items { success } } }"
    }
}

/** The reply to [StatusRequest]. */
data class StatusData(val result: StatusResult?) : Query.Data

/**
 * Both the list and its entries may be null.
 */
data class StatusResult(val items: List<StatusItem?>?)

data class StatusItem(val success: Boolean?)
