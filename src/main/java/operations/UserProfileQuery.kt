/*
 * Fetches the signed-in account, using the shared account field selection in the query text and
 * parsing the reply into those fields.
 */
package operations

import com.apollographql.apollo3.api.Query
import org.json.JSONObject
import schema.AccountFields
import schema.JsonQuery

/** The signed-in account with its profiles. */
class UserProfileQuery : JsonQuery<UserProfileQuery.Data>("UserProfile", "query UserProfile { profile { account ${AccountFields.SELECTION} } }") {
    /**
     * A missing profile gives null data; a missing account gives a profile with a null account.
     */
    override fun parse(data: JSONObject) =
        Data(data.optJSONObject("profile")?.let { Profile(it.optJSONObject("account")?.let(::AccountFields)) })

    class Data(val profile: Profile?) : Query.Data

    class Profile(val account: AccountFields?)
}
