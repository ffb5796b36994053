/*
 * Maps PEGI rating levels and content descriptor ids to drawable icons for the PEGI board. Both
 * lookups compare an incoming string with lateinit constants in the companion, which
 * loadPegiStrings fills when the companion initializes. When nothing matches, the -1 sentinel
 * comes out of the when and takeIf turns it into null.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context
import com.netflix.nfgsdk.R

class PEGIContentAdvisoryProvider : CountryContentAdvisoryProvider {
  val board = AdvisoryBoard.PEGI

  /**
   * Keys on ratingDetails.ratingLevel, not ratingId; context and small are not used. Example: a
   * level equal to rating12Level gives ic_pegi_12, while a null or unknown level reaches else,
   * becomes -1 and returns null.
   */
  override fun getRatingIconResource(
    context: Context,
    ratingDetails: RatingDetails,
    small: Boolean,
  ): Int? = when (ratingDetails.ratingLevel) {
    rating3Level -> R.drawable.ic_pegi_3
    rating7Level -> R.drawable.ic_pegi_7
    rating12Level -> R.drawable.ic_pegi_12
    rating16Level -> R.drawable.ic_pegi_16
    rating18Level -> R.drawable.ic_pegi_18
    else -> -1
  }.takeIf { it > 0 }

  /**
   * Example: an id equal to gamblingAdvisoryId yields ic_pegi_gambling. An id matching none of the
   * seven constants returns null, and context is not used.
   */
  override fun getAdvisoryIconResource(
    context: Context,
    id: String,
  ): Int? = when (id) {
    violenceAdvisoryId -> R.drawable.ic_pegi_violence
    languageAdvisoryId -> R.drawable.ic_pegi_language
    discriminationAdvisoryId -> R.drawable.ic_pegi_discrimination
    drugsAdvisoryId -> R.drawable.ic_pegi_drugs
    sexAdvisoryId -> R.drawable.ic_pegi_sex
    fearAdvisoryId -> R.drawable.ic_pegi_fear
    gamblingAdvisoryId -> R.drawable.ic_pegi_gambling
    else -> -1
  }.takeIf { it > 0 }

  companion object {
    lateinit var rating18Level: String
    lateinit var rating16Level: String
    lateinit var rating12Level: String
    lateinit var rating7Level: String
    lateinit var rating3Level: String
    lateinit var violenceAdvisoryId: String
    lateinit var languageAdvisoryId: String
    lateinit var discriminationAdvisoryId: String
    lateinit var drugsAdvisoryId: String
    lateinit var sexAdvisoryId: String
    lateinit var fearAdvisoryId: String
    lateinit var gamblingAdvisoryId: String

    private lateinit var ratingDetailsParamName: String
    private lateinit var idParamName: String
    private lateinit var contextParamName: String

    init {
      loadPegiStrings(false)
    }

    // Decodes the string constants; passing true decodes them twice.
    @JvmStatic
    fun loadPegiStrings(hasContext: Boolean) {
      // With true, the inner call loads every field once, then the assignments below run again and
      // replace those values. The inner call passes false, so it does not recurse further.
      if (hasContext) {
        loadPegiStrings(false)
      }
      // Rating levels are assigned first, then descriptor ids. None of these assignments reads
      // another field, so their order has no effect.
      rating3Level = ContentAdvisoryProvider.decryptString("")
      rating7Level = ContentAdvisoryProvider.decryptString("")
      rating12Level = ContentAdvisoryProvider.decryptString("")
      rating16Level = ContentAdvisoryProvider.decryptString("")
      rating18Level = ContentAdvisoryProvider.decryptString("")

      violenceAdvisoryId = ContentAdvisoryProvider.decryptString("")
      languageAdvisoryId = ContentAdvisoryProvider.decryptString("")
      discriminationAdvisoryId = ContentAdvisoryProvider.decryptString("")
      drugsAdvisoryId = ContentAdvisoryProvider.decryptString("")
      sexAdvisoryId = ContentAdvisoryProvider.decryptString("")
      fearAdvisoryId = ContentAdvisoryProvider.decryptString("")
      gamblingAdvisoryId = ContentAdvisoryProvider.decryptString("")

      ratingDetailsParamName = ContentAdvisoryProvider.decryptString("")
      idParamName = ContentAdvisoryProvider.decryptString("")
      contextParamName = ContentAdvisoryProvider.decryptString("")
    }
  }
}
