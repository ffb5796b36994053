/*
 * Resolves a title's rating level to one of five badge drawables for AdvisoryBoard.GRAC. The
 * comparison strings sit in companion fields that initFields sets from the companion initializer,
 * so they exist before the first lookup. Lookups only read those fields, and no advisory icons are
 * returned.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context
import com.netflix.nfgsdk.R

class GRACContentAdvisoryProvider : CountryContentAdvisoryProvider {

    val board = AdvisoryBoard.GRAC

    /**
     * Each branch compares ratingDetails.ratingLevel with one level string; the first equal one
     * supplies the drawable. Anything else becomes -1, and takeIf discards it, returning null.
     */
    override fun getRatingIconResource(
        context: Context,
        ratingDetails: RatingDetails,
        small: Boolean,
        ): Int? =
        when (ratingDetails.ratingLevel) {
            ratingLevelAll -> {
                R.drawable.grac_rating_all
            }
            ratingLevel12 -> {
                R.drawable.grac_rating_12
            }
            ratingLevel15 -> {
                R.drawable.grac_rating_15
            }
            ratingLevel18 -> {
                R.drawable.grac_rating_18
            }
            ratingLevel19 -> {
                R.drawable.grac_rating_19
            }
            else -> {
                -1
            }
        }.takeIf { it > 0 }

    /**
     * Null for any id: this provider has no advisory icons.
     */
    override fun getAdvisoryIconResource(context: Context, id: String): Int? = null

    companion object {
        /**
         * Reading any of these lateinit fields before initFields has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var idParamName: String
        private lateinit var contextParamName: String
        private lateinit var ratingDetailsParamName: String

        /**
         * Level keys matched in getRatingIconResource; ratingLevelAll selects the unrestricted
         * badge, the rest the badge with the same number.
         */
        private lateinit var ratingLevelAll: String
        private lateinit var ratingLevel12: String
        private lateinit var ratingLevel15: String
        private lateinit var ratingLevel18: String
        private lateinit var ratingLevel19: String

        /**
         * Assigns every field during class initialization, so instances never see them unset.
         */
        init {
            initFields(false)
        }

        // Resolves the encoded string constants used by this provider.
        @JvmStatic
        fun initFields(reset: Boolean) {
            // When reset is true, the full pass with false runs first and the lines below then
            // assign every field again.
            if (reset) {
                initFields(false)
            }
            idParamName = ContentAdvisoryProvider.decryptString("")
            contextParamName = ContentAdvisoryProvider.decryptString("")
            ratingDetailsParamName = ContentAdvisoryProvider.decryptString("")

            ratingLevelAll = ContentAdvisoryProvider.decryptString("")
            ratingLevel12 = ContentAdvisoryProvider.decryptString("")
            ratingLevel15 = ContentAdvisoryProvider.decryptString("")
            ratingLevel18 = ContentAdvisoryProvider.decryptString("")
            ratingLevel19 = ContentAdvisoryProvider.decryptString("")
        }
    }
}
