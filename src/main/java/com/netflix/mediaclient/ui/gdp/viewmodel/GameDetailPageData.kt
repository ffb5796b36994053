package com.netflix.mediaclient.ui.gdp.viewmodel

import com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory.ContentAdvisory

/** What the game details page shows of one game, as the server sends it. */
data class GameDetailPageData(
    val packageName: String,
    val sharedUuid: String?,
    val sharedMetadataUUID: String?,
    val gameName: String,
    val subGameName: String?,
    val portraitBillboardImageUrl: String?,
    val landscapeBillboardImageUrl: String?,
    val appIconImageUrl: String?,
    val synopsis: String?,
    val supplementalMessage: String?,
    val orientation: String?,
    val mediaList: List<String>?,
    val relatedGames: List<SimilarGame>,
    val advisory: ContentAdvisory?,
    val certificationDescription: String?,
    val moreGameDetails: MoreGameDetailsData,
)
