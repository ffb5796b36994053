package transport

import com.apollographql.apollo3.ApolloClient

/**
 * Builds the GraphQL client that talks to the platform server of [server].
 */
class GraphQLClientFactory(val server: VolleyHttpEngine) {
    /** A client for [relay], or for the server's own endpoint when there is none. */
    fun client(relay: String?): ApolloClient =
        ApolloClient.Builder()
            .serverUrl(relay ?: server.endpoint)
            .httpEngine(server)
            .build()
}
