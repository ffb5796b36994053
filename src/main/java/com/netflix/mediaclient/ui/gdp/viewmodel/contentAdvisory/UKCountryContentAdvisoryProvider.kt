/*
 * Maps a British rating value to a drawable icon for the BBFC board and provides no advisory
 * icons. The value is uppercased with Locale.US and compared with private lateinit constants,
 * which loadUkStrings sets when the companion initializes. A value with no match becomes -1 and
 * then null through takeIf.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context
import com.netflix.nfgsdk.R
import java.util.Locale

class UKCountryContentAdvisoryProvider : CountryContentAdvisoryProvider {
  val board = AdvisoryBoard.BBFC

  /**
   * A fixed locale keeps case folding independent of the device's default locale. A null
   * ratingValue makes the subject null and ends in else. Example: a value equal to pgValue after
   * uppercasing gives ca_gb_ratings_pg, and an empty value gives ca_gb_ratings_u.
   */
  override fun getRatingIconResource(
    context: Context,
    ratingDetails: RatingDetails,
    small: Boolean,
  ): Int? = when (ratingDetails.ratingValue?.uppercase(Locale.US)) {
    rating12Value -> R.drawable.ca_gb_ratings_12
    rating15Value -> R.drawable.ca_gb_ratings_15
    rating18Value -> R.drawable.ca_gb_ratings_18
    pgValue -> R.drawable.ca_gb_ratings_pg
    "" -> R.drawable.ca_gb_ratings_u
    else -> -1
  }.takeIf { it > 0 }

  /**
   * Returns null for every id; context is not used.
   */
  override fun getAdvisoryIconResource(
    context: Context,
    id: String,
  ): Int? = null


  companion object {
    private lateinit var rating18Value: String
    private lateinit var pgValue: String
    private lateinit var rating15Value: String
    private lateinit var rating12Value: String

    private lateinit var upperRatingValueName: String
    private lateinit var idParamName: String
    private lateinit var localeParamName: String
    private lateinit var contextParamName: String
    private lateinit var ratingDetailsParamName: String

    init {
      loadUkStrings(false)
    }

    // Decodes the string constants; passing true decodes them twice.
    @JvmStatic
    fun loadUkStrings(hasContext: Boolean) {
      // The inner call passes false, so true loads the fields once and then assigns each of them
      // again below.
      if (hasContext) {
        loadUkStrings(false)
      }
      rating18Value = ContentAdvisoryProvider.decryptString("")
      rating15Value = ContentAdvisoryProvider.decryptString("")
      rating12Value = ContentAdvisoryProvider.decryptString("")
      pgValue = ContentAdvisoryProvider.decryptString("")

      upperRatingValueName = ContentAdvisoryProvider.decryptString("")
      idParamName = ContentAdvisoryProvider.decryptString("")
      localeParamName = ContentAdvisoryProvider.decryptString("")
      contextParamName = ContentAdvisoryProvider.decryptString("")
      ratingDetailsParamName = ContentAdvisoryProvider.decryptString("")
    }
  }
}
