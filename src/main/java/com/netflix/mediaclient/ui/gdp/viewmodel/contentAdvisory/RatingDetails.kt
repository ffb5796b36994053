package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** A game's rating as its board gave it; the providers pick the rating icon from it. */
interface RatingDetails {
    val advisoryBoard: AdvisoryBoard?
    val ratingLevel: String?
    val ratingValue: String?
    val ratingId: String?
    val ratingDescription: String?
    val ratingShortDescription: String?

    fun getData(jsonElem: JsonElement): JsonObject
}
