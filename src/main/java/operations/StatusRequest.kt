package operations

import com.apollographql.apollo3.api.Query
import com.netflix.nfgsdk.internal.graphql.api.JsonOperation

/** Asks whether the game session [sessionId] is registered and live. */
class StatusRequest(val sessionId: String) :
    JsonOperation<StatusData>(NAME, DOCUMENT, StatusData::class.java), Query<StatusData> {

    override val variables: Map<String, Any?>
        get() = mapOf("sessionId" to sessionId)

    companion object {
        const val NAME = "GameSessionStatus"
        const val DOCUMENT = "query GameSessionStatus(\$sessionId: ID!) " +
            "{ result: gameSessionStatus(sessionId: \$sessionId) { items { success } } }"
    }
}

/** The reply to [StatusRequest]. */
data class StatusData(val result: StatusResult?) : Query.Data

data class StatusResult(val items: List<StatusItem?>?)

data class StatusItem(val success: Boolean?)
