/*
 * Defines the PlayerAccess GraphQL query with its profile id and reason variables, and parses the
 * JSON reply into Data.
 */
package gameaccess

import com.apollographql.apollo3.api.Query
import org.json.JSONObject
import schema.JsonQuery

/** Asks whether the profile's player may play this game now. */
class PlayerAccessQuery(profileGuid: String, reason: String) : JsonQuery<PlayerAccessQuery.Data>(
    "PlayerAccess",
    "query PlayerAccess(\$profileGuid: String!, \$reason: String) " +
        "{ playerAccess(profileGuid: \$profileGuid, reason: \$reason) { hasAccess } }",
    mapOf("profileGuid" to profileGuid, "reason" to reason),
) {
    /**
     * A missing playerAccess object or hasAccess field reads as false, so the check reports denied
     * rather than an error.
     */
    override fun parse(data: JSONObject) = Data(data.optJSONObject("playerAccess")?.optBoolean("hasAccess") == true)

    class Data(val hasAccess: Boolean) : Query.Data
}
