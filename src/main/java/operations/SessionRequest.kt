package operations

import com.apollographql.apollo3.api.Mutation
import com.netflix.mediaclient.util.JsonUtils
import org.json.JSONObject
import schema.JsonMutation

/** Registers the game session [sessionId] for the device [deviceName]. */
class SessionRequest(val sessionId: String, val deviceName: String) :
    JsonMutation<SessionData>(NAME, DOCUMENT, mapOf("sessionId" to sessionId, "deviceName" to deviceName)) {

    override fun parse(data: JSONObject): SessionData = JsonUtils.gson.fromJson(data.toString(), SessionData::class.java)

    companion object {
        const val NAME = "RegisterGameSession"
        const val DOCUMENT = "mutation RegisterGameSession(\$sessionId: ID!, \$deviceName: String!) " +
            "{ result: registerGameSession(sessionId: \$sessionId, deviceName: \$deviceName) { items { success } } }"
    }
}

/** The reply to [SessionRequest]: one item per registration, telling whether it succeeded. */
data class SessionData(val result: SessionResult) : Mutation.Data

data class SessionResult(val items: List<SessionItem?>?)

data class SessionItem(val success: Boolean?)
