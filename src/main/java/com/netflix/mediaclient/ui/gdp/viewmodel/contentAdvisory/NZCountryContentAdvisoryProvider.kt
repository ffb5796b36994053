/*
 * Maps a New Zealand rating id from RatingDetails to a drawable icon for the NZ advisory board,
 * and supplies no advisory icons. The ids it compares against are lateinit strings in the
 * companion. loadNzStrings fills them when the companion initializes, so they are set before
 * either lookup reads them. Each lookup picks a drawable in a when expression, using -1 when
 * nothing matches, and takeIf then turns any value that is not positive into null.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context
import com.netflix.nfgsdk.R

class NZCountryContentAdvisoryProvider : CountryContentAdvisoryProvider {
  val board = AdvisoryBoard.NZ

  /**
   * Only ratingDetails.ratingId is compared; context and small don't change the result. Branches
   * are tried from top to bottom, so if two constants held the same id, the earlier branch would
   * win. Example: an id equal to rp16RatingId yields ic_nz_ratings_rp_16, while an unknown id
   * falls to -1 and comes back as null.
   */
  override fun getRatingIconResource(
    context: Context,
    ratingDetails: RatingDetails,
    small: Boolean,
  ): Int? = when (ratingDetails.ratingId) {
    rating13Id -> R.drawable.ic_nz_ratings_13
    rating16Id -> R.drawable.ic_nz_ratings_16
    rating18Id -> R.drawable.ic_nz_ratings_18
    gRatingId -> R.drawable.ic_nz_ratings_g
    pgRatingId -> R.drawable.ic_nz_ratings_pg
    mRatingId -> R.drawable.ic_nz_ratings_m
    rp13RatingId -> R.drawable.ic_nz_ratings_rp_13
    rp15RatingId -> R.drawable.ic_nz_ratings_rp_15
    rp16RatingId -> R.drawable.ic_nz_ratings_rp_16
    rp18RatingId -> R.drawable.ic_nz_ratings_rp_18
    restricted13RatingId -> R.drawable.ic_nz_ratings_restricted_13
    restricted15RatingId -> R.drawable.ic_nz_ratings_restricted_15
    restricted16RatingId -> R.drawable.ic_nz_ratings_restricted_16
    restricted18RatingId -> R.drawable.ic_nz_ratings_restricted_18
    else -> -1
  }.takeIf { it > 0 }

  /**
   * The when has only an else branch, so every id gives -1 and the method returns null.
   */
  override fun getAdvisoryIconResource(
    context: Context,
    id: String,
  ): Int? = when (id) {
    else -> -1
  }.takeIf { it > 0 }


  companion object {
    lateinit var restricted18RatingId: String
    lateinit var restricted16RatingId: String
    lateinit var rp18RatingId: String
    lateinit var rp16RatingId: String
    lateinit var rp15RatingId: String
    lateinit var rp13RatingId: String
    lateinit var rating18Id: String
    lateinit var rating16Id: String
    lateinit var rating13Id: String
    lateinit var restricted15RatingId: String
    lateinit var restricted13RatingId: String
    lateinit var mRatingId: String
    lateinit var pgRatingId: String
    lateinit var gRatingId: String

    private lateinit var ratingDetailsParamName: String
    private lateinit var idParamName: String
    private lateinit var contextParamName: String

    init {
      loadNzStrings(false)
    }

    // Decodes the string constants; passing true decodes them twice.
    @JvmStatic
    fun loadNzStrings(hasContext: Boolean) {
      // The nested call passes false, so recursion stops after one level. The assignments below
      // then overwrite the values it set.
      if (hasContext) {
        loadNzStrings(false)
      }
      rating18Id = ContentAdvisoryProvider.decryptString("")
      restricted18RatingId = ContentAdvisoryProvider.decryptString("")
      rp18RatingId = ContentAdvisoryProvider.decryptString("")
      rating16Id = ContentAdvisoryProvider.decryptString("")
      restricted16RatingId = ContentAdvisoryProvider.decryptString("")
      rp16RatingId = ContentAdvisoryProvider.decryptString("")
      rating13Id = ContentAdvisoryProvider.decryptString("")
      restricted13RatingId = ContentAdvisoryProvider.decryptString("")
      rp13RatingId = ContentAdvisoryProvider.decryptString("")
      restricted15RatingId = ContentAdvisoryProvider.decryptString("")
      rp15RatingId = ContentAdvisoryProvider.decryptString("")
      pgRatingId = ContentAdvisoryProvider.decryptString("")
      mRatingId = ContentAdvisoryProvider.decryptString("")
      gRatingId = ContentAdvisoryProvider.decryptString("")
      ratingDetailsParamName = ContentAdvisoryProvider.decryptString("")
      idParamName = ContentAdvisoryProvider.decryptString("")
      contextParamName = ContentAdvisoryProvider.decryptString("")
    }
  }
}
