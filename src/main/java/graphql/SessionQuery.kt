/*
 * Sends the Session query, which takes no variables, and wraps the reply: __typename tells
 * SessionValid from SessionError, data() reads the message and extensions() reads the error
 * reason.
 */
package graphql

import com.apollographql.apollo3.api.Query
import org.json.JSONObject
import schema.JsonQuery
import schema.str

/** Checks the session of the signed-in profile. */
class SessionQuery : JsonQuery<SessionQueryData>(
    "Session",
    "query Session { session { __typename ... on SessionValid { message } ... on SessionError { extensions { reason } } } }",
) {
    /**
     * A reply with no session object gives data that holds a null SessionReply.
     */
    override fun parse(data: JSONObject) = SessionQueryData(data.optJSONObject("session")?.let(::SessionReply))
}

class SessionQueryData(private val sessionReply: SessionReply?) : Query.Data {
    fun sessionReply() = sessionReply
}

/** The session reply: SessionValid with a message, or SessionError with its reason. */
class SessionReply(private val json: JSONObject) {
    fun operationName(): String? = json.str("__typename")

    /**
     * Always returns a Data whose message is null when absent, as on SessionError; extensions()
     * instead returns null when missing.
     */
    fun data(): Data = Data(json.str("message"))

    fun extensions(): Extensions? = json.optJSONObject("extensions")?.let { Extensions(it.str("reason")) }

    class Data(private val message: String?) {
        fun message() = message
    }

    class Extensions(private val reason: String?) {
        fun reason() = reason
    }
}
