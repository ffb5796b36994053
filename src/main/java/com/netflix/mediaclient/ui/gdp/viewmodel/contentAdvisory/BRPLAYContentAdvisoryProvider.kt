/*
 * Maps a rating level to one of the shared ca_br_ratings drawables for the BR_PLAY board and gives
 * no advisory icons. The matching strings live in the companion object and are filled from
 * ContentAdvisoryProvider.decryptString when the class loads. Only six levels, from L to 18, are
 * recognised.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context
import com.netflix.nfgsdk.R

class BRPLAYContentAdvisoryProvider : CountryContentAdvisoryProvider {

    val board = AdvisoryBoard.BR_PLAY

    /**
     * Compares ratingLevel exactly against the six strings. For example, a level equal to
     * ratingLevel14Name yields R.drawable.ca_br_ratings_14, and anything else yields -1.
     */
    override fun getRatingIconResource(context: Context, ratingDetails: RatingDetails, small: Boolean): Int? {
        val resId = when (ratingDetails.ratingLevel) {
            ratingLevelLName -> R.drawable.ca_br_ratings_l
            ratingLevel10Name -> R.drawable.ca_br_ratings_10
            ratingLevel12Name -> R.drawable.ca_br_ratings_12
            ratingLevel14Name -> R.drawable.ca_br_ratings_14
            ratingLevel16Name -> R.drawable.ca_br_ratings_16
            ratingLevel18Name -> R.drawable.ca_br_ratings_18
            else -> -1
        }

        // Only the -1 sentinel fails the positive-id check, so unmatched levels come back as null.
        return if (resId > 0) resId else null
    }

    /**
     * Returns null for any id, so no advisory icon is provided.
     */
    override fun getAdvisoryIconResource(context: Context, id: String): Int? {
        return null
    }

    companion object {

        private lateinit var contextName: String
        private lateinit var idName: String
        private lateinit var ratingDetailsName: String
        private lateinit var ratingLevelLName: String
        private lateinit var ratingLevel10Name: String
        private lateinit var ratingLevel12Name: String
        private lateinit var ratingLevel14Name: String
        private lateinit var ratingLevel16Name: String
        private lateinit var ratingLevel18Name: String


        /**
         * Assigns all lateinit fields on first class load, before any lookup reads them.
         */
        init {
            initBrPlayStrings(false)
        }

        // Decodes the strings used to match the rating levels.
        @JvmStatic
        fun initBrPlayStrings(obfuscate: Boolean) {
            // A true argument assigns each field twice: once inside the nested call and once below
            // it.
            if (obfuscate) {
                initBrPlayStrings(false)
            }

            ratingDetailsName = ContentAdvisoryProvider.decryptString("")
            ratingLevel16Name = ContentAdvisoryProvider.decryptString("")
            idName = ContentAdvisoryProvider.decryptString("")
            ratingLevel14Name = ContentAdvisoryProvider.decryptString("")
            contextName = ContentAdvisoryProvider.decryptString("")
            ratingLevel18Name = ContentAdvisoryProvider.decryptString("")
            ratingLevel10Name = ContentAdvisoryProvider.decryptString("")
            ratingLevelLName = ContentAdvisoryProvider.decryptString("")
            ratingLevel12Name = ContentAdvisoryProvider.decryptString("")
        }
    }
}
