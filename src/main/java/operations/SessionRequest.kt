package operations

import com.apollographql.apollo3.api.Mutation
import com.netflix.nfgsdk.internal.graphql.api.JsonOperation

/** Registers the game session [sessionId] for the device [deviceName]. */
class SessionRequest(val sessionId: String, val deviceName: String) :
    JsonOperation<SessionData>(NAME, DOCUMENT, SessionData::class.java), Mutation<SessionData> {

    override val variables: Map<String, Any?>
        get() = mapOf("sessionId" to sessionId, "deviceName" to deviceName)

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
