package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context

class TwoLineContentAdvisoryProvider : CountryContentAdvisoryProvider {
  override fun getRatingIconResource(
    context: Context,
    ratingDetails: RatingDetails,
    small: Boolean,
  ): Int? = null

  override fun getAdvisoryIconResource(
    context: Context,
    id: String,
  ): Int? = null

  companion object {
    lateinit var ratingDetailsParamName: String
    lateinit var idParamName: String
    lateinit var contextParamName: String

    init {
      loadTwoLineStrings(false)
    }

    // Decodes the string constants; passing true decodes them twice.
    @JvmStatic
    fun loadTwoLineStrings(hasContext: Boolean) {
      if (hasContext) {
        loadTwoLineStrings(false)
      }
      val ratingDetailsParamNameDecrypt = ContentAdvisoryProvider.decryptString("")
      val idParamNameDecrypt = ContentAdvisoryProvider.decryptString("")
      val contextParamNameDecrypt = ContentAdvisoryProvider.decryptString("")

      ratingDetailsParamName = ratingDetailsParamNameDecrypt
      idParamName = idParamNameDecrypt
      contextParamName = contextParamNameDecrypt
    }
  }
}
