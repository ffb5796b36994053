/*
 * Resolves content-advisory and age-rating drawables for the KMRB board. getAdvisoryIconResource
 * sorts advisory ids into seven icon groups, and getRatingIconResource maps a RatingDetails'
 * ratingId onto five rating badges. Each id to compare against is produced by
 * ContentAdvisoryProvider.decryptString at the moment its branch is checked. Both methods turn a
 * miss into null through a -1 sentinel and takeIf, so callers get either a drawable id or null.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context

import com.netflix.nfgsdk.R

/**
 * Holds no mutable state, so one instance can serve any number of lookups.
 */
internal class KOCountryContentAdvisoryProvider : CountryContentAdvisoryProvider {

    /**
     * Names the rating authority whose icons this provider returns; it is fixed for every
     * instance.
     */
    val board: AdvisoryBoard = AdvisoryBoard.KMRB

    /**
     * Branch conditions are checked top to bottom and checking stops at the first equal value, so
     * an id that matches nothing causes all 42 decryptString calls on each lookup.
     */
    override fun getAdvisoryIconResource(
        context: Context,
        id: String,
    ): Int? {
        // Every decoded value is a distinct advisory id; several ids share one icon.
        return when (id) {
            // Example: an id equal to the third decoded value in this group returns
            // ca_kmrb_advisory_language after three decryptString calls, while an id matching no
            // branch yields -1, which takeIf turns into null.
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_advisory_language
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_advisory_drug
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_advisory_sex
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_advisory_imitable_behavior
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_advisory_horror
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_advisory_theme
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString(""),
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_advisory_violence
            else -> -1
        }.takeIf { it > 0 }
    }

    /**
     * Matches on ratingId rather than ratingValue; neither context nor small changes which badge
     * is returned.
     */
    override fun getRatingIconResource(
        context: Context,
        ratingDetails: RatingDetails,
        small: Boolean,
    ): Int? {
        // At most five decryptString calls per lookup; a ratingId with no branch yields null via
        // the -1 sentinel.
        return when (ratingDetails.ratingId) {
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_rating_all
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_rating_12
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_rating_15
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_rating_18
            ContentAdvisoryProvider.decryptString("") -> R.drawable.ca_kmrb_rating_19
            else -> -1
        }.takeIf { it > 0 }
    }

    /**
     * Public compile-time constants, inlined into any code that reads them.
     */
    companion object {
        const val RATING_ID_ALL = ""
        const val RATING_ID_12 = ""
        const val RATING_ID_15 = ""
        const val RATING_ID_18 = ""
        const val RATING_ID_19 = ""
    }
}
