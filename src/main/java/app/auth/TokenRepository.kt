/*
 * Checks the status of a given token with one GraphQL query on the IO dispatcher and reduces the
 * reply to a TokenOutcome. A TokenReady reply yields the token with OK, a TokenFailure reply
 * yields a null token with a status chosen from its failure code, and any other reply or a thrown
 * exception yields a failure status. Exceptions are logged and, unless their status is
 * TOKEN_PENDING, reported as identity error events. The companion's decodeString also supplies log
 * text to the other fetchers.
 */
package app.auth

import com.apollographql.apollo3.exception.ApolloNetworkException
import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.game.mobile.ErrorOccurred
import com.netflix.cl.model.game.mobile.Error
import com.netflix.cl.model.game.mobile.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import operations.TokenStatusData
import operations.TokenStatusQuery
import schema.TokenFailure
import schema.TokenReady
import app.status.ErrorStatus
import app.status.StatusCodes

/**
 * Token status repository.
 */
internal class TokenRepository(
    private val repository: GraphQLRepository,
    private val token: String,
) {

    /**
     * Fetches token status and returns mapped result.
     */
    suspend fun fetchStatus(): TokenOutcome = withContext(Dispatchers.IO) {
        try {
            val response = repository.execute(TokenStatusQuery(token))
            mapResponse(response.data)
        } catch (e: Exception) {
            Log.errorFormatted(decodeString(""), e.localizedMessage ?: "", e)
            // Network exceptions become NETWORK_ERROR; for any other exception the when yields
            // null and the elvis falls back to TOKEN_STATUS_ERROR.
            val status: Status = when (e) {
                is ApolloNetworkException -> ErrorStatus(StatusCode.NETWORK_ERROR)
                else -> null
            }
                ?: StatusCodes.TOKEN_STATUS_ERROR
            if (status.statusCode != StatusCode.TOKEN_PENDING) {
                Logger.logEvent(
                    ErrorOccurred(
                        ErrorType.identity,
                        Error(status.statusCode.name, status.statusCode.value.toString(), false, null),
                    ),
                )
            }
            TokenOutcome(null, status)
        }
    }

    /**
     * Branches on the GraphQL __typename of tokenStatus; null data or a null tokenStatus gives a
     * null typename and lands in the else branch with TOKEN_STATUS_ERROR.
     */
    private fun mapResponse(data: TokenStatusData?): TokenOutcome =
        when (val respType = data?.tokenStatus?.__typename) {
            TokenReady.type.name -> {
                // The !! throws if a TokenReady reply lacks onTokenReady or its token; since
                // mapResponse runs inside the try, that ends as TOKEN_STATUS_ERROR through the
                // catch.
                val token = data!!.tokenStatus!!.onTokenReady?.token!!
                val message = decodeString("") + token
                Log.debug(decodeString(""), message)
                TokenOutcome(token, StatusCodes.OK)
            }

            TokenFailure.type.name -> {
                // A missing onTokenFailure or code is replaced by a default before lookup, and any
                // code statusFor does not match gives TOKEN_ERROR.
                val code = data!!.tokenStatus!!.onTokenFailure?.code?.rawValue ?: ""
                val reason = statusFor(code)
                val message = decodeString("") + reason
                Log.debug(decodeString(""), message)
                TokenOutcome(null, reason)
            }

            else -> {
                val message = decodeString("") + data + decodeString("")
                Log.warn(decodeString(""), message)
                TokenOutcome(null, StatusCodes.TOKEN_STATUS_ERROR)
            }
        }

    /**
     * Maps a token failure code to its status.
     */
    private fun statusFor(code: String): ErrorStatus =
        when (code) {
            decodeString("") -> ErrorStatus(StatusCode.TOKEN_INVALID)
            decodeString("") -> ErrorStatus(StatusCode.TOKEN_PENDING)
            else -> ErrorStatus(StatusCode.TOKEN_ERROR)
        }

    internal companion object {
        private var decodeKey: CharArray? = null

        /**
         * Decodes an obfuscated string literal.
         */
        fun decodeString(
            s: String,
        ): String {
            // The 32767-entry key table is built on the first call and reused by every later call.
            if (decodeKey == null) {
                decodeKey = CharArray(32767)
                var k = 3
                for (i in 0 until 32767) {
                    // Each entry derives from the previous value and the index, reduced modulo 63;
                    // k starts at 3 and every term is non-negative, so each key char lies in
                    // 0..62.
                    k = (k + (k xor i) + 96) % 63
                    decodeKey!![i] = k.toChar()
                }
            }
            val result = CharArray(s.length)
            val chars = s.toCharArray()
            for (i in s.indices) {
                // Each output char is the input char XORed with the key char at the same index, so
                // applying the function twice returns the input; input must be at most 32767 chars
                // or the key lookup throws.
                result[i] = (chars[i].code xor decodeKey!![i].code).toChar()
            }
            return String(result)
        }
    }
}
