package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The advisory shown with a rating: its kind, how long and after what delay, and its text. */
interface Advisory {
    val type: Type?
    val duration: Float
    val delay: Float
    val message: String?
    val secondaryMessage: String?

    fun getData(jsonElem: JsonElement): JsonObject

    enum class Type { RATING, ADVISORY }
}
