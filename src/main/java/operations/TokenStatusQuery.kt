/*
 * Asks the server about one token and turns the union reply into nested holders by hand. The type
 * name is kept, and the ready or failure branch is filled according to which fields the reply
 * carries.
 */
package operations

import com.apollographql.apollo3.api.Query
import org.json.JSONObject
import schema.JsonQuery
import schema.str

/** The state of a shared SSO token: ready (with the token to use) or failed (with a code). */
class TokenStatusQuery(token: String) : JsonQuery<TokenStatusData>(
    "TokenStatus",
    "query TokenStatus(\$token: String!) { tokenStatus(token: \$token) { __typename " +
        "... on TokenReady { token } ... on TokenFailure { code } } }",
    mapOf("token" to token),
) {
    /**
     * No tokenStatus object gives a null status. The ready branch is made whenever a token key
     * exists, and the failure branch only when str yields a code. A reply holding both fields
     * fills both branches.
     */
    override fun parse(data: JSONObject) = TokenStatusData(data.optJSONObject("tokenStatus")?.let { status ->
        TokenStatusData.TokenStatus(
            status.str("__typename"),
            if (status.has("token")) TokenStatusData.OnTokenReady(status.str("token")) else null,
            status.str("code")?.let { TokenStatusData.OnTokenFailure(TokenStatusData.FailureCode(it)) },
        )
    })
}

class TokenStatusData(val tokenStatus: TokenStatus?) : Query.Data {
    class TokenStatus(val __typename: String?, val onTokenReady: OnTokenReady?, val onTokenFailure: OnTokenFailure?)

    class OnTokenReady(val token: String?)

    class OnTokenFailure(val code: FailureCode?)

    class FailureCode(val rawValue: String)

    /**
     * Prints only the type name, so the token value stays out of the text.
     */
    override fun toString() = "TokenStatusData(${tokenStatus?.__typename})"
}
