/*
 * Turns a title's rating level into one of five badge drawables for AdvisoryBoard.ESRB. It matches
 * the level against companion strings that initFields assigns when the class initializes, so a
 * lookup always sees them set. Lookups only read those strings, and advisory icons are not
 * provided.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context
import com.netflix.nfgsdk.R

class ESRBContentAdvisoryProvider : CountryContentAdvisoryProvider {
    val board = AdvisoryBoard.ESRB

    /**
     * Walks the branches top to bottom, returning the drawable for the first level string equal to
     * ratingDetails.ratingLevel. An unrecognised level yields -1, and takeIf { it > 0 } maps that
     * to null so callers never receive a negative id.
     */
    override fun getRatingIconResource(
        context: Context,
        ratingDetails: RatingDetails,
        small: Boolean,
        ): Int? =
        when (ratingDetails.ratingLevel) {
            ratingLevelE -> {
                R.drawable.esrb_rating_e
            }
            ratingLevelE10 -> {
                R.drawable.esrb_rating_e10
            }
            ratingLevelT -> {
                R.drawable.esrb_rating_t
            }
            ratingLevelM -> {
                R.drawable.esrb_rating_m
            }
            ratingLevelAO -> {
                R.drawable.esrb_rating_ao
            }
            else -> {
                -1
            }
        }.takeIf { it > 0 }

    /**
     * Always null, whatever id is passed; this board supplies no advisory icons.
     */
    override fun getAdvisoryIconResource(context: Context, id: String): Int? = null

    companion object {
        /**
         * Each lateinit field stays unset until initFields assigns it, and an earlier read throws.
         */
        private lateinit var idParamName: String
        private lateinit var contextParamName: String
        private lateinit var ratingDetailsParamName: String

        /**
         * Compared by equality in getRatingIconResource; each picks the drawable named with the
         * matching letter suffix.
         */
        private lateinit var ratingLevelE: String
        private lateinit var ratingLevelE10: String
        private lateinit var ratingLevelT: String
        private lateinit var ratingLevelM: String
        private lateinit var ratingLevelAO: String

        /**
         * The companion initializer calls initFields once, before any instance method can use
         * these fields.
         */
        init {
            initFields(false)
        }

        // Resolves the encoded string constants used by this provider.
        @JvmStatic
        fun initFields(reset: Boolean) {
            // A true reset first runs the whole assignment pass with false, after which the lines
            // below reassign every field.
            if (reset) {
                initFields(false)
            }
            idParamName = ContentAdvisoryProvider.decryptString("")
            contextParamName = ContentAdvisoryProvider.decryptString("")
            ratingDetailsParamName = ContentAdvisoryProvider.decryptString("")

            ratingLevelE = ContentAdvisoryProvider.decryptString("")
            ratingLevelE10 = ContentAdvisoryProvider.decryptString("")
            ratingLevelT = ContentAdvisoryProvider.decryptString("")
            ratingLevelM = ContentAdvisoryProvider.decryptString("")
            ratingLevelAO = ContentAdvisoryProvider.decryptString("")
        }
    }
}
