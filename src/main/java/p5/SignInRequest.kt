/*
 * Sends the sign-in mutation with an email and an optional password, then reads the union reply
 * lazily. parse keeps the raw signIn JSON, and success() and error() build their objects from it
 * on each call. A success carries the account fields; a failure carries an error category and
 * optional details.
 */
package p5

import com.apollographql.apollo3.api.Mutation
import org.json.JSONObject
import schema.AccountFields
import schema.JsonMutation
import schema.str
import u5.ErrorCategory

/** Sign-in with the account that the shared SSO token or the email (and password) names. */
class SignInRequest(email: String, password: String?) : JsonMutation<SignInResponseData>(
    "SignIn",
    "mutation SignIn(\$email: String!, \$password: String) { signIn(email: \$email, password: \$password) { __typename " +
        "... on SignInSuccess { account ${AccountFields.SELECTION} } ... on SignInError { errorType extensions { message } } } }",
    mapOf("email" to email, "password" to password),
) {
    /**
     * A reply without signIn gives a null result.
     */
    override fun parse(data: JSONObject) = SignInResponseData(data.optJSONObject("signIn")?.let(SignInResponseData::Result))
}

class SignInResponseData(private val result: Result?) : Mutation.Data {
    fun result() = result

    class Result(private val json: JSONObject) {
        /**
         * The union branch's type name, read from the raw JSON.
         */
        fun typename() = json.str("__typename")

        /**
         * Present only when the reply has an account object; each call builds a new wrapper.
         */
        fun success() = json.optJSONObject("account")?.let { Success(Account(AccountFields(it))) }

        /**
         * Present only with an errorType, converted by ErrorCategory.safeValueOf; extensions are
         * passed along when the reply has them.
         */
        fun error() = json.str("errorType")?.let { Error(ErrorCategory.safeValueOf(it), json.optJSONObject("extensions")?.let(::ErrorExtensions)) }
    }

    class Success(private val account: Account) {
        fun account() = account
    }

    class Account(private val details: AccountFields) {
        fun details() = details
    }

    class Error(private val type: ErrorCategory, private val extensions: ErrorExtensions?) {
        fun type() = type

        fun extensions() = extensions
    }
}

/** Details of a refused sign-in or profile request. */
class ErrorExtensions(private val json: JSONObject) {
    fun message() = json.str("message")

    /**
     * Prints the raw details JSON.
     */
    override fun toString() = json.toString()
}
