package graphql

import com.apollographql.apollo3.api.Query
import org.json.JSONObject
import schema.JsonQuery
import schema.str

/** Checks the session of the signed-in profile. */
class QueryRequest : JsonQuery<QueryResponseData>(
    "Session",
    "query Session { session { __typename ... on SessionValid { message } ... on SessionError { extensions { reason } } } }",
) {
    override fun parse(data: JSONObject) = QueryResponseData(data.optJSONObject("session")?.let(::QueryError))
}

class QueryResponseData(private val queryError: QueryError?) : Query.Data {
    fun queryError() = queryError
}

/** The session reply: SessionValid with a message, or SessionError with its reason. */
class QueryError(private val json: JSONObject) {
    fun operationName(): String? = json.str("__typename")

    fun data(): Data = Data(json.str("message"))

    fun extensions(): Extensions? = json.optJSONObject("extensions")?.let { Extensions(it.str("reason")) }

    class Data(private val message: String?) {
        fun message() = message
    }

    class Extensions(private val reason: String?) {
        fun reason() = reason
    }
}
