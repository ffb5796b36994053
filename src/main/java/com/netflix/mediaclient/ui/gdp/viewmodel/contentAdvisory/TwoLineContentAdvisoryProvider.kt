/*
 * Supplies no icons at all: both lookups return null for any input. The companion only loads three
 * string constants through loadTwoLineStrings when it initializes.
 */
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
      // The inner call passes false, so true causes one extra round of loading rather than
      // unbounded recursion.
      if (hasContext) {
        loadTwoLineStrings(false)
      }
      ratingDetailsParamName = ContentAdvisoryProvider.decryptString("")
      idParamName = ContentAdvisoryProvider.decryptString("")
      contextParamName = ContentAdvisoryProvider.decryptString("")
    }
  }
}
