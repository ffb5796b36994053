/*
 * Fetches one game's detail page through a GraphQL repository that is looked up again on each
 * call. fetchGame runs a GameDetailsQuery, whose parse turns the reply's `game` object into a
 * GameDetailPageData with Gson, and it throws IllegalStateException when no repository is
 * available or the reply carries no game.
 */
package repository

import com.apollographql.apollo3.api.Query
import com.netflix.mediaclient.ui.gdp.viewmodel.GameDetailPageData
import com.netflix.mediaclient.util.JsonUtils
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import org.json.JSONObject
import schema.JsonQuery

/** Fetches a game's details and its related games from the platform's GraphQL server. */
class GameRepository(private val graphQLRepository: () -> GraphQLRepository?) {

    /** The game [gameId] (or the one of [sharedMetadataUuid]); throws when there is no answer or no game. */
    suspend fun fetchGame(gameId: Int, sharedMetadataUuid: String?): GameDetailPageData {
        // The supplier may return null, for example before the platform has started, so the
        // repository is fetched here rather than held.
        val repository = graphQLRepository() ?: throw IllegalStateException("platform not started")
        // A null sharedMetadataUuid is not Optional.Absent, so JsonOperation sends it as an
        // explicit JSON null.
        val response = repository.execute(GameDetailsQuery(gameId, sharedMetadataUuid))
        // A null data and a null game both end here, with the server's error list in the message.
        return response.data?.game ?: throw IllegalStateException("no game details: ${response.errors}")
    }

    class GameDetailsQuery(gameId: Int, sharedMetadataUuid: String?) : JsonQuery<GameDetailsQuery.Data>(
        NAME, DOCUMENT, mapOf("gameId" to gameId, "sharedMetadataUuid" to sharedMetadataUuid),
    ) {
        /**
         * optJSONObject yields null when `game` is missing or JSON null; that null becomes the
         * exception in fetchGame.
         */
        override fun parse(data: JSONObject) =
            Data(data.optJSONObject("game")?.let { JsonUtils.gson.fromJson(it.toString(), GameDetailPageData::class.java) })

        data class Data(val game: GameDetailPageData?) : Query.Data

        companion object {
            /**
             * JsonOperation also uses this name as the operation id and as the root object type's
             * name.
             */
            const val NAME = "GameDetails"
            /**
             * The Advisory fragment is spread twice, for the game's own advisory and for the one
             * under moreGameDetails.
             */
            const val DOCUMENT = "query GameDetails(\$gameId: Int!, \$sharedMetadataUuid: String) " +
                "{ game(gameId: \$gameId, sharedMetadataUuid: \$sharedMetadataUuid) { packageName sharedUuid " +
                "sharedMetadataUUID gameName subGameName portraitBillboardImageUrl landscapeBillboardImageUrl " +
                "appIconImageUrl synopsis supplementalMessage orientation mediaList certificationDescription " +
                "relatedGames { id title genre artworkUrl unifiedEntityId sharedMetadataUUID } " +
                "advisory { ...Advisory } moreGameDetails { genre certification certificationDescriptions " +
                "certificationContentDescription certificationDescription modes maxNumberOfPlayers minNumberOfPlayers " +
                "connectivityRequirements compatibilityRequirements allLanguages controllerSupport developer version " +
                "releaseYear advisory { ...Advisory } } } } fragment Advisory on ContentAdvisory { i18nRating " +
                "i18nAdvisories icons { text iconId } advisoryBoard ratingLevel ratingValue ratingId ratingDescription " +
                "ratingShortDescription message secondaryMessage }"
        }
    }
}
