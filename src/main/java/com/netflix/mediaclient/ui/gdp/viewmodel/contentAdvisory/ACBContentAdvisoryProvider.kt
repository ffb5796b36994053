/*
 * Maps a title's rating level to one of the ACB rating drawables and gives no advisory icons. The
 * level is compared against strings in the companion object, which its initializer fills from
 * ContentAdvisoryProvider.decryptString before any lookup can run.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context
import com.netflix.nfgsdk.R

class ACBContentAdvisoryProvider : CountryContentAdvisoryProvider {

    val board = AdvisoryBoard.ACB

    /**
     * Matches ratingLevel exactly and case-sensitively. A level equal to ratingLevelMaName yields
     * R.drawable.ic_acb_ma, and any unmatched level falls to the -1 sentinel.
     */
    override fun getRatingIconResource(context: Context, ratingDetails: RatingDetails, small: Boolean): Int? {
        val resId = when (ratingDetails.ratingLevel) {
            ratingLevelGName -> R.drawable.ic_acb_g
            ratingLevelMaName -> R.drawable.ic_acb_ma
            ratingLevelMName -> R.drawable.ic_acb_m
            ratingLevelPgName -> R.drawable.ic_acb_pg
            ratingLevel18Name -> R.drawable.ic_acb_18
            else -> -1
        }

        // Generated resource ids are positive, so only the -1 sentinel becomes null, meaning no
        // icon.
        return if (resId > 0) resId else null
    }

    /**
     * Any id gives null, so this board shows no advisory icons.
     */
    override fun getAdvisoryIconResource(context: Context, id: String): Int? {
        return null
    }

    companion object {

        private lateinit var contextName: String
        private lateinit var idName: String
        private lateinit var ratingDetailsName: String
        private lateinit var ratingLevelGName: String
        private lateinit var ratingLevelMName: String
        private lateinit var ratingLevel18Name: String
        private lateinit var ratingLevelMaName: String
        private lateinit var ratingLevelPgName: String

        /**
         * Runs when the class is first loaded, so every lateinit field is set before it is read.
         * Reading one earlier would throw UninitializedPropertyAccessException.
         */
        init {
            initAcbStrings(false)
        }

        // Decodes the strings used to match the rating levels.
        @JvmStatic
        fun initAcbStrings(obfuscate: Boolean) {
            // A true argument makes the nested call assign every field, and the lines below then
            // assign each field again.
            if (obfuscate) {
                initAcbStrings(false)
            }

            contextName = ContentAdvisoryProvider.decryptString("")
            ratingLevelGName = ContentAdvisoryProvider.decryptString("")
            ratingLevelMaName = ContentAdvisoryProvider.decryptString("")
            ratingLevelMName = ContentAdvisoryProvider.decryptString("")
            ratingLevelPgName = ContentAdvisoryProvider.decryptString("")
            ratingDetailsName = ContentAdvisoryProvider.decryptString("")
            idName = ContentAdvisoryProvider.decryptString("")
            ratingLevel18Name = ContentAdvisoryProvider.decryptString("")
        }
    }
}
