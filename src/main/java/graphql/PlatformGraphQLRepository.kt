/*
 * Implements GraphQLRepository over one Apollo client, built once from the factory and relay. Each
 * execute call turns the operation into a mutation call or a query call, adds the title id header
 * when a title id is given, and runs the call.
 */
package graphql

import com.apollographql.apollo3.ApolloCall
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.Query
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import transport.GraphQLClientFactory

/**
 * The [GraphQLRepository] of the platform: queries and mutations go to [relay] if set, else to the
 * server of [clientFactory].
 */
class PlatformGraphQLRepository(val clientFactory: GraphQLClientFactory, val relay: String?) : GraphQLRepository {
    private val client = clientFactory.client(relay)

    @Suppress("UNCHECKED_CAST")
    override suspend fun <D : Operation.Data> execute(
        operation: Operation<D>,
        titleId: String?,
        requireAuth: Boolean,
    ): ApolloResponse<D> {
        // Anything that is not a Mutation is sent as a query; the casts only adapt the generic
        // types, because the call's data type is D either way.
        val call = when (operation) {
            is Mutation<*> -> client.mutation(operation as Mutation<Mutation.Data>)
            else -> client.query(operation as Query<Query.Data>)
        } as ApolloCall<D>
        if (titleId != null) call.addHttpHeader(TITLE_ID_HEADER, titleId)
        return call.execute()
    }

    companion object {
        const val TITLE_ID_HEADER = "X-Title-Id"
    }
}
