package com.netflix.nfgsdk.internal.graphql.api

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation

/** The reply to an operation sent by [GraphQLRepository.execute]. */
class GraphQLResult<D : Operation.Data>(val response: ApolloResponse<D>) {
    /** The data, possibly partial when the server also listed errors. */
    val data: D?
        get() = response.data

    /** The data; throws ApolloException when the server listed errors or sent no data. */
    fun dataAssertNoErrors(): D = response.dataAssertNoErrors
}
