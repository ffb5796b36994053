/*
 * Sends the four arguments as GraphQL variables and turns the reply's gamerAccessCheck object into
 * a Success. Missing fields and missing nested objects become null.
 */
package authrequest

import authresult.CheckErrorCategory
import authresult.Success
import com.apollographql.apollo3.api.Query
import org.json.JSONObject
import schema.JsonQuery
import schema.str

/** Checks the profile's gamer access token; the reply renews it or says what the server refused. */
class GamerAccessCheckQuery(profileGuid: String?, reason: String?, token: String?, gamerAccessToken: String?) :
    JsonQuery<GamerAccessCheckQuery.Data>(
        "GamerAccessCheck",
        "query GamerAccessCheck(\$profileGuid: String, \$reason: String, \$token: String, \$gamerAccessToken: String) " +
            "{ gamerAccessCheck(profileGuid: \$profileGuid, reason: \$reason, token: \$token, gamerAccessToken: \$gamerAccessToken) " +
            "{ token expiry gamerAccessToken authError { code reason } errorCategory { category reason } } }",
        mapOf("profileGuid" to profileGuid, "reason" to reason, "token" to token, "gamerAccessToken" to gamerAccessToken),
    ) {
    /**
     * Without a gamerAccessCheck object the result is Data(null), which AuthRequest turns into
     * Failure(UNEXPECTED). A JSON null expiry stays null instead of becoming optLong's 0.
     */
    override fun parse(data: JSONObject) = Data(data.optJSONObject("gamerAccessCheck")?.let { check ->
        Success(
            check.str("token"),
            if (check.isNull("expiry")) null else check.optLong("expiry"),
            check.str("gamerAccessToken"),
            check.optJSONObject("authError")?.let { Success.AuthError(it.str("code"), it.str("reason")) },
            check.optJSONObject("errorCategory")?.let {
                // A category name missing from CheckErrorCategory, or an absent one, becomes
                // UNKNOWN.
                Success.CategoryError(CheckErrorCategory.safeValueOf(it.str("category")), it.str("reason"))
            },
        )
    })

    class Data(val result: Success?) : Query.Data
}
