/*
 * Maps USK rating levels to drawable icons for the USK board and returns no advisory icons. The
 * five level constants are lateinit strings in the companion, set by loadUskStrings when the
 * companion initializes. A level matching none of them ends as -1 and then null through takeIf.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context
import com.netflix.nfgsdk.R

class USKContentAdvisoryProvider : CountryContentAdvisoryProvider {
  val board = AdvisoryBoard.USK

  /**
   * Keys on ratingDetails.ratingLevel alone; context and small are ignored. Example: a level equal
   * to rating0Level gives ic_usk_0, and an unknown level gives null.
   */
  override fun getRatingIconResource(
    context: Context,
    ratingDetails: RatingDetails,
    small: Boolean,
  ): Int? = when (ratingDetails.ratingLevel) {
    rating0Level -> R.drawable.ic_usk_0
    rating6Level -> R.drawable.ic_usk_6
    rating12Level -> R.drawable.ic_usk_12
    rating16Level -> R.drawable.ic_usk_16
    rating18Level -> R.drawable.ic_usk_18
    else -> -1
  }.takeIf { it > 0 }

  override fun getAdvisoryIconResource(
    context: Context,
    id: String,
  ): Int? = null

  companion object {
    lateinit var rating18Level: String
    lateinit var rating16Level: String
    lateinit var rating12Level: String
    lateinit var rating6Level: String
    lateinit var rating0Level: String

    private lateinit var idParamName: String
    private lateinit var contextParamName: String
    private lateinit var ratingDetailsParamName: String

    init {
      loadUskStrings(false)
    }

    // Decodes the string constants; passing true decodes them twice.
    @JvmStatic
    fun loadUskStrings(hasContext: Boolean) {
      // Passing true loads once through the inner false call and then assigns every field again.
      if (hasContext) {
        loadUskStrings(false)
      }
      rating0Level = ContentAdvisoryProvider.decryptString("")
      rating6Level = ContentAdvisoryProvider.decryptString("")
      rating12Level = ContentAdvisoryProvider.decryptString("")
      rating16Level = ContentAdvisoryProvider.decryptString("")
      rating18Level = ContentAdvisoryProvider.decryptString("")

      idParamName = ContentAdvisoryProvider.decryptString("")
      contextParamName = ContentAdvisoryProvider.decryptString("")
      ratingDetailsParamName = ContentAdvisoryProvider.decryptString("")
    }
  }
}
