package keyexchange

import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.exception.ApolloException
import com.netflix.mediaclient.StatusCode
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import org.json.JSONObject
import schema.JsonQuery
import schema.str

/**
 * Asks the server for a challenge for the live channel's handshake, sending the device's current message
 * security key ([key], encoded). The answer names the key id the handshake gives and the challenge
 * (base64) it signs.
 */
class KeyRequest(private val repository: GraphQLRepository, private val key: String) {
    class Result(val statusCode: StatusCode, val keyId: String?, val challenge: String?)

    suspend fun execute(): Result = try {
        val response = repository.execute(SocketKeyQuery(key))
        val data = response.data?.socketKey
        if (response.hasErrors() || data == null) Result(StatusCode.UNEXPECTED_REQUEST_RESPONSE, null, null)
        else Result(StatusCode.OK, data.keyId, data.challenge)
    } catch (e: ApolloException) {
        Result(StatusCode.NETWORK_ERROR, null, null)
    }
}

class SocketKeyQuery(val key: String) : JsonQuery<SocketKeyData>(NAME, DOCUMENT, mapOf("key" to key)) {

    override fun parse(data: JSONObject) =
        SocketKeyData(data.optJSONObject("socketKey")?.let { SocketKey(it.str("keyId"), it.str("challenge")) })

    companion object {
        const val NAME = "SocketKey"
        const val DOCUMENT = "query SocketKey(\$key: String!) { socketKey(key: \$key) { keyId challenge } }"
    }
}

data class SocketKeyData(val socketKey: SocketKey?) : Query.Data

data class SocketKey(val keyId: String?, val challenge: String?)
