/*
 * Talks to the server about the player's game handle: it checks whether a handle is free, asks for
 * a suggested one, saves one for the current profile, and reads that profile. Every server call
 * goes through request. It waits for the user agent's GraphQL repository, executes the operation,
 * and passes the answer's data through a reader. A missing repository, missing data or an
 * ApolloException instead becomes a result built from a ResultCode. The suggestion uses a JSON
 * query written inside the class; the other two calls use request classes with their own Result
 * types.
 */
package com.netflix.mediaclient.ui.identity

import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.exception.ApolloException
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import com.netflix.nfgsdk.internal.playeridentity.network.CheckHandleAvailabilityRequest
import com.netflix.nfgsdk.internal.playeridentity.network.SetHandleRequest
import org.json.JSONObject
import resultcode.ResultCode
import schema.JsonQuery
import schema.str

/** The game handle's server side: availability, a suggestion, saving; and the current profile. */
class IdentityRepositoryImpl {
    /**
     * Suspends until the platform provides the UserAgent. It gives null when no agent comes back
     * or the agent has no GraphQL repository, and request turns that null into UnknownError.
     */
    private suspend fun graphQL(): GraphQLRepository? =
        NetflixPlatformProvider.waitForAgent(UserAgent::class.java)?.graphQLRepository

    /**
     * Waits for the GameUserManager the same way; setHandle needs this profile's GUID before it
     * can send anything.
     */
    suspend fun currentProfile(): UserProfile? = NetflixPlatformProvider.waitForAgent(GameUserManager::class.java)?.currentProfile

    /**
     * The answer's data object is the result as it stands; a failure becomes a Result that carries
     * only the cause code.
     */
    suspend fun checkHandleAvailability(handle: String): CheckHandleAvailabilityRequest.Result =
        request(CheckHandleAvailabilityRequest(handle), { it }) { CheckHandleAvailabilityRequest.Result(it, null) }

    suspend fun setHandle(handle: String): SetHandleRequest.Result {
        // Without a current profile nothing is sent, and the caller gets UnknownError.
        val guid = currentProfile()?.profileGuid ?: return SetHandleRequest.Result(ResultCode.UnknownError, null, null)
        return request(SetHandleRequest(guid, handle), { it }) { SetHandleRequest.Result(it, null, null) }
    }

    /** A free handle the server proposes, or null. */
    suspend fun suggestHandle(): String? = request(SuggestHandleQuery(), { it.handle }) { null }

    /** [read] of the answer to [operation]; without a platform, an answer or the network, [failure] of the cause. */
    private suspend fun <D : Operation.Data, R> request(operation: Operation<D>, read: (D) -> R, failure: (ResultCode) -> R): R {
        // No repository means no request at all, so the failure code here is UnknownError, not a
        // network error.
        val repository = graphQL() ?: return failure(ResultCode.UnknownError)
        return try {
            // A reader that returns null also falls to ServerError. For example, a suggestion
            // whose handle field is missing reads as null, so failure is called, and for
            // suggestHandle that also gives null.
            repository.execute(operation).data?.let(read) ?: failure(ResultCode.ServerError)
        } catch (e: ApolloException) {
            // Only ApolloException is caught; any other exception, coroutine cancellation
            // included, reaches the caller.
            failure(ResultCode.NetworkError)
        }
    }

    /**
     * Query named SuggestHandle; its data is parsed from the raw JSON object instead of generated
     * code.
     */
    private class SuggestHandleQuery : JsonQuery<SuggestHandleQuery.Data>(
        "SuggestHandle", "query SuggestHandle { suggestHandle { handle } }",
    ) {
        /**
         * A missing suggestHandle object or handle field gives a Data whose handle is null.
         */
        override fun parse(data: JSONObject) = Data(data.optJSONObject("suggestHandle")?.str("handle"))

        class Data(val handle: String?) : Query.Data
    }
}
