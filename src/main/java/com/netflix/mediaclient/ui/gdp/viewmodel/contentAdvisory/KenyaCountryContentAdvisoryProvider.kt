/*
 * Resolves age-rating drawables for the KFCB board by comparing RatingDetails.ratingId with five
 * ids decoded once when the companion object is initialized. Advisory icons are not provided, so
 * getAdvisoryIconResource returns null for every id.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context

import com.netflix.nfgsdk.R

internal class KenyaCountryContentAdvisoryProvider : CountryContentAdvisoryProvider {

    val board: AdvisoryBoard = AdvisoryBoard.KFCB

    override fun getAdvisoryIconResource(
        context: Context,
        id: String,
    ): Int? {
        // Callers must handle null for every advisory id with this board.
        return null
    }

    override fun getRatingIconResource(
        context: Context,
        ratingDetails: RatingDetails,
        small: Boolean,
    ): Int? {
        // Unmatched ids hit the -1 sentinel, which takeIf converts to null.
        return when (ratingDetails.ratingId) {
            rating16Id -> R.drawable.kfcb_ratings_16
            rating18Id -> R.drawable.kfcb_ratings_18
            ratingPgId -> R.drawable.kfcb_ratings_pg
            ratingPg13Id -> R.drawable.kfcb_ratings_pg13
            ratingGeId -> R.drawable.kfcb_ratings_ge
            else -> -1
        }.takeIf { it > 0 }
    }

    companion object {
        private var ratingGeId = ContentAdvisoryProvider.decryptString("")
        private var ratingPgId = ContentAdvisoryProvider.decryptString("")
        private var rating16Id = ContentAdvisoryProvider.decryptString("")
        private var rating18Id = ContentAdvisoryProvider.decryptString("")
        private var ratingPg13Id = ContentAdvisoryProvider.decryptString("")
    }
}
