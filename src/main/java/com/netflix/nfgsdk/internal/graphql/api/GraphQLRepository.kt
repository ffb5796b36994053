package com.netflix.nfgsdk.internal.graphql.api

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation

/**
 * Sends GraphQL operations to the platform's server. A network failure throws ApolloNetworkException, an
 * HTTP error ApolloHttpException; errors the server lists in its reply come back in the response.
 */
interface GraphQLRepository {
    /** Sends [operation]; [titleId] names the game it is sent for. */
    suspend fun <D : Operation.Data> execute(
        operation: Operation<D>,
        titleId: String? = null,
        requireAuth: Boolean = false,
    ): ApolloResponse<D>

    suspend fun <D : Operation.Data> query(operation: Operation<D>): ApolloResponse<D> = execute(operation)

    suspend fun <D : Operation.Data> fetch(operation: Operation<D>): ApolloResponse<D> = execute(operation)

    suspend fun <D : Operation.Data> mutate(operation: Operation<D>, extensions: Boolean = false): ApolloResponse<D> =
        execute(operation)
}
