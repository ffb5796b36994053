/*
 * Maps a Brazilian rating value to one of the ca_br_ratings drawables and gives no advisory icons.
 * The value is uppercased and then compared against strings that the companion object's
 * initializer fills from ContentAdvisoryProvider.decryptString. This differs from the level-based
 * providers: here ratingValue is read instead of ratingLevel. Both the A-prefixed and the plain
 * numeric values have their own drawables.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context
import com.netflix.nfgsdk.R
import java.util.Locale

class BRCountryContentAdvisoryProvider : CountryContentAdvisoryProvider {

    val board = AdvisoryBoard.BRAZIL

    override fun getRatingIconResource(context: Context, ratingDetails: RatingDetails, small: Boolean): Int? {
        // Uppercasing with Locale.US makes lowercase input match the stored strings whatever the
        // device locale is, which avoids locale-specific case rules. A null ratingValue makes the
        // subject null, so it equals none of the branches and reaches the -1 sentinel.
        val resId = when(ratingDetails.ratingValue?.uppercase(Locale.US)) {
            // Branches are tested top to bottom, and the first equal string wins. If two decoded
            // strings were equal, the earlier branch would shadow the later one.
            ratingLevelAlName -> R.drawable.ca_br_ratings_al
            ratingValue10Name -> R.drawable.ca_br_ratings_10
            ratingValue12Name -> R.drawable.ca_br_ratings_12
            ratingValue14Name -> R.drawable.ca_br_ratings_14
            ratingValue16Name -> R.drawable.ca_br_ratings_16
            ratingValue18Name -> R.drawable.ca_br_ratings_18
            ratingValueA10Name -> R.drawable.ca_br_ratings_a10
            ratingValueA12Name -> R.drawable.ca_br_ratings_a12
            ratingValueA14Name -> R.drawable.ca_br_ratings_a14
            ratingValueA16Name -> R.drawable.ca_br_ratings_a16
            ratingValueA18Name -> R.drawable.ca_br_ratings_a18
            "" -> R.drawable.ca_br_ratings_l
            else -> -1
        }

        // Resource ids are positive, so the -1 from an unmatched or null value comes back as null
        // and no icon is shown.
        return if (resId > 0) resId else null
    }

    /**
     * Returns null for every id. Callers must treat this board as having no advisory icons.
     */
    override fun getAdvisoryIconResource(context: Context, id: String): Int? {
        return null
    }

    companion object {

        private lateinit var contextName: String
        private lateinit var idName: String
        private lateinit var ratingDetailsName: String
        private lateinit var localeName: String

        private lateinit var ratingLevelAlName: String

        private lateinit var ratingValue10Name: String
        private lateinit var ratingValue12Name: String
        private lateinit var ratingValue14Name: String
        private lateinit var ratingValue16Name: String
        private lateinit var ratingValue18Name: String
        private lateinit var upperCaseValueName: String
        private lateinit var ratingValueA10Name: String
        private lateinit var ratingValueA12Name: String
        private lateinit var ratingValueA14Name: String
        private lateinit var ratingValueA16Name: String
        private lateinit var ratingValueA18Name: String


        /**
         * Fills every lateinit field when the class is first loaded. Without this, the first
         * getRatingIconResource call would throw UninitializedPropertyAccessException on the first
         * string it compared.
         */
        init {
            initBrStrings(false)
        }

        // Decodes the strings used to match the rating values.
        @JvmStatic
        fun initBrStrings(obfuscate: Boolean) {
            // With true, the nested call with false assigns all fields, and the assignments below
            // then run a second time. With false, each field is assigned once.
            if (obfuscate) {
                initBrStrings(false)
            }

            // The fields are vars, so calling initBrStrings again later replaces the strings that
            // every following lookup compares against.
            ratingValueA12Name = ContentAdvisoryProvider.decryptString("")
            ratingValue18Name = ContentAdvisoryProvider.decryptString("")
            ratingValue14Name = ContentAdvisoryProvider.decryptString("")
            upperCaseValueName = ContentAdvisoryProvider.decryptString("")
            ratingLevelAlName = ContentAdvisoryProvider.decryptString("")
            ratingValueA16Name = ContentAdvisoryProvider.decryptString("")
            ratingValue10Name = ContentAdvisoryProvider.decryptString("")
            idName = ContentAdvisoryProvider.decryptString("")
            contextName = ContentAdvisoryProvider.decryptString("")
            ratingValue16Name = ContentAdvisoryProvider.decryptString("")
            ratingValueA14Name = ContentAdvisoryProvider.decryptString("")
            localeName = ContentAdvisoryProvider.decryptString("")
            ratingValue12Name = ContentAdvisoryProvider.decryptString("")
            ratingValueA10Name = ContentAdvisoryProvider.decryptString("")
            ratingDetailsName = ContentAdvisoryProvider.decryptString("")
            ratingValueA18Name = ContentAdvisoryProvider.decryptString("")
        }
    }
}
