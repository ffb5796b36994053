/*
 * Sends the Login GraphQL mutation and wraps its JSON reply in accessor classes. The mutation asks
 * for __typename plus the account fields on LoginSuccess or the error extensions on LoginError.
 * The reply classes read those same keys, so a caller tells the outcomes apart by operationName
 * and then reads data() or extensions().
 */
package graphql

import com.apollographql.apollo3.api.Mutation
import operations.AuthErrorMessage
import org.json.JSONObject
import schema.AccountFields
import schema.AuthErrorReason
import schema.Credentials
import schema.JsonMutation
import schema.LoginOptions
import schema.RequestConfig
import schema.str

/** Password login. */
class LoginRequest(credentials: Credentials, options: LoginOptions, config: RequestConfig) :
    JsonMutation<LoginResponseData>(
        "Login",
        "mutation Login(\$credentials: Credentials!, \$options: LoginOptions, \$config: String!) " +
            "{ login(credentials: \$credentials, options: \$options, config: \$config) { __typename " +
            "... on LoginSuccess { account ${AccountFields.SELECTION} } ... on LoginError { extensions { reason message } } } }",
        mapOf("credentials" to credentials.toMap(), "options" to options.toMap(), "config" to config.key),
    ) {
    /**
     * A reply with no login object yields data that holds a null LoginReply.
     */
    override fun parse(data: JSONObject) = LoginResponseData(data.optJSONObject("login")?.let(::LoginReply))
}

class LoginResponseData(private val loginReply: LoginReply?) : Mutation.Data {
    fun loginReply() = loginReply
}

/** The login reply: LoginSuccess with the account, or LoginError with its reason. */
class LoginReply(private val json: JSONObject) {
    fun operationName(): String? = json.str("__typename")

    /**
     * Null unless the account object is present, as on LoginSuccess.
     */
    fun data(): Data? = json.optJSONObject("account")?.let { Data(Account(AccountFields(it))) }

    fun extensions(): Extensions? = json.optJSONObject("extensions")?.let(::Extensions)

    class Data(private val account: Account) {
        fun account() = account
    }

    class Account(private val fields: AccountFields) {
        fun accountFields() = fields
    }

    class Extensions(private val json: JSONObject) {
        /**
         * The reason text goes through AuthErrorReason.safeValueOf; a missing message gives null.
         */
        fun reason() = AuthErrorReason.safeValueOf(json.str("reason"))

        fun message() = json.str("message")?.let(::AuthErrorMessage)
    }

    override fun toString() = json.toString()
}
