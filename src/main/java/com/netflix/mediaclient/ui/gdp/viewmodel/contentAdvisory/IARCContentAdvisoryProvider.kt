/*
 * Picks one of five badge drawables for AdvisoryBoard.IARC from a title's rating level. The level
 * strings it checks are companion fields that initFields assigns in the companion initializer, so
 * they are ready before the first lookup. Lookups only read these fields, and advisory icons are
 * never returned.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context
import com.netflix.nfgsdk.R

class IARCContentAdvisoryProvider : CountryContentAdvisoryProvider {

    val board = AdvisoryBoard.IARC

    /**
     * Returns the drawable of the first level string equal to ratingDetails.ratingLevel. A level
     * that matches none of the five gives -1, which takeIf { it > 0 } converts to null.
     */
    override fun getRatingIconResource(
        context: Context,
        ratingDetails: RatingDetails,
        small: Boolean,
        ): Int? =
        when (ratingDetails.ratingLevel) {
            ratingLevel3 -> {
                R.drawable.iarc_rating_3
            }
            ratingLevel7 -> {
                R.drawable.iarc_rating_7
            }
            ratingLevel12 -> {
                R.drawable.iarc_rating_12
            }
            ratingLevel16 -> {
                R.drawable.iarc_rating_16
            }
            ratingLevel18 -> {
                R.drawable.iarc_rating_18
            }
            else -> {
                -1
            }
        }.takeIf { it > 0 }

    /**
     * Gives null for every id, so only rating badges come from this provider.
     */
    override fun getAdvisoryIconResource(context: Context, id: String): Int? = null

    companion object {
        /**
         * These stay unset until initFields runs; an earlier read throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var idParamName: String
        private lateinit var contextParamName: String
        private lateinit var ratingDetailsParamName: String

        /**
         * Compared by equality in getRatingIconResource; each selects the drawable ending in the
         * same number.
         */
        private lateinit var ratingLevel3: String
        private lateinit var ratingLevel7: String
        private lateinit var ratingLevel12: String
        private lateinit var ratingLevel16: String
        private lateinit var ratingLevel18: String

        /**
         * Runs once during class initialization, assigning every field before any lookup.
         */
        init {
            initFields(false)
        }

        // Resolves the encoded string constants used by this provider.
        @JvmStatic
        fun initFields(reset: Boolean) {
            // A true reset runs the whole pass with false first, then the assignments below
            // overwrite every field again.
            if (reset) {
                initFields(false)
            }
            idParamName = ContentAdvisoryProvider.decryptString("")
            contextParamName = ContentAdvisoryProvider.decryptString("")
            ratingDetailsParamName = ContentAdvisoryProvider.decryptString("")

            ratingLevel3 = ContentAdvisoryProvider.decryptString("")
            ratingLevel7 = ContentAdvisoryProvider.decryptString("")
            ratingLevel12 = ContentAdvisoryProvider.decryptString("")
            ratingLevel16 = ContentAdvisoryProvider.decryptString("")
            ratingLevel18 = ContentAdvisoryProvider.decryptString("")
        }
    }
}
