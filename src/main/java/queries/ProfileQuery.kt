/*
 * Asks for the current profile's gamer data for one title and device, optionally tied to a play
 * session. The union reply is mapped into ProfileQueryData by hand. Success is recognised by a
 * profile object and failure by an errorCategory, and the type name is kept as well.
 */
package queries

import com.apollographql.apollo3.api.Query
import org.json.JSONObject
import p5.ErrorExtensions
import schema.JsonQuery
import schema.str
import u5.ErrorCategory

/** The gamer profile and gamer token of the current profile for this game. */
class ProfileQuery(titleId: String, deviceId: String, gamePlaySessionId: String?) : JsonQuery<ProfileQueryData>(
    "GameProfile",
    "query GameProfile(\$titleId: ID!, \$deviceId: String!, \$gamePlaySessionId: String) " +
        "{ gameProfile(titleId: \$titleId, deviceId: \$deviceId, gamePlaySessionId: \$gamePlaySessionId) { __typename " +
        "... on ProfileSuccess { gamerToken profile { id } account { id } } ... on ProfileError { errorCategory detail { message } } } }",
    mapOf("titleId" to titleId, "deviceId" to deviceId, "gamePlaySessionId" to gamePlaySessionId),
) {
    /**
     * A reply without gameProfile gives a null response.
     */
    override fun parse(data: JSONObject) = ProfileQueryData(data.optJSONObject("gameProfile")?.let { json ->
        ProfileQueryData.ProfileResponse(
            json.str("__typename"),
            json.optJSONObject("profile")?.let {
                // Once a profile object exists, the ids are required: getString and getJSONObject
                // throw JSONException if the profile id, the account or its id is missing. A
                // missing gamer token only leaves it null.
                ProfileQueryData.OnProfileSuccess(
                    json.str("gamerToken")?.let(ProfileQueryData::GamerToken),
                    ProfileQueryData.Id(it.getString("id")),
                    ProfileQueryData.Id(json.getJSONObject("account").getString("id")),
                )
            },
            json.str("errorCategory")?.let {
                // The category goes through safeValueOf; any detail object reuses the sign-in
                // error details wrapper.
                ProfileQueryData.OnProfileError(ErrorCategory.safeValueOf(it), json.optJSONObject("detail")?.let(::ErrorExtensions))
            },
        )
    })
}

class ProfileQueryData(val profileResponse: ProfileResponse?) : Query.Data {
    class ProfileResponse(val __typename: String?, val onProfileSuccess: OnProfileSuccess?, val onProfileError: OnProfileError?)

    /**
     * The gamer token may be absent; both ids are always set.
     */
    class OnProfileSuccess(val gamerToken: GamerToken?, val profile: Id, val account: Id)

    class OnProfileError(val errorCategory: ErrorCategory, val detail: ErrorExtensions?)

    class GamerToken(val token: String)

    class Id(val id: String)
}
