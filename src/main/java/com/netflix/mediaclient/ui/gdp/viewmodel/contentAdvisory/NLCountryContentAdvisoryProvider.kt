/*
 * Resolves advisory and age-rating drawables for the NICAM board. Advisory ids and rating strings
 * are decoded once into companion fields. Advisory lookups compare the raw id with six of those
 * fields, and rating lookups compare an uppercased ratingValue with the rating strings. Any miss
 * becomes -1 and then null through takeIf.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context

import com.netflix.nfgsdk.R

import java.util.Locale

internal class NLCountryContentAdvisoryProvider : CountryContentAdvisoryProvider {

    val board: AdvisoryBoard = AdvisoryBoard.NICAM

    override fun getAdvisoryIconResource(
        context: Context,
        id: String,
    ): Int? {
        // The id is compared exactly as given, with no case folding, unlike the rating lookup.
        return when (id) {
            advisorySexId -> R.drawable.ca_nicam_advisory_sex
            advisoryViolenceId -> R.drawable.ca_nicam_advisory_violence
            advisoryFearId -> R.drawable.ca_nicam_advisory_fear
            advisoryDrugsId -> R.drawable.ca_nicam_advisory_drugs_and_alcohol_abuse
            advisoryCourseLanguageId -> R.drawable.ca_nicam_advisory_course_language
            advisoryDiscriminationId -> R.drawable.ca_nicam_advisory_descrimination
            else -> -1
        }.takeIf { it > 0 }
    }

    override fun getRatingIconResource(
        context: Context,
        ratingDetails: RatingDetails,
        small: Boolean,
    ): Int? {
        // Matches on ratingValue rather than ratingId; uppercasing with Locale.US keeps case
        // folding independent of the device locale, and a null ratingValue stays null through the
        // safe call.
        return when (ratingDetails.ratingValue?.uppercase(Locale.US)) {
            ratingAllId -> R.drawable.ca_nicam_rating_al
            "" -> R.drawable.ca_nicam_rating_6
            "" -> R.drawable.ca_nicam_rating_9
            rating12Id -> R.drawable.ca_nicam_rating_12
            rating14Id -> R.drawable.ca_nicam_rating_14
            rating16Id -> R.drawable.ca_nicam_rating_16
            rating18Id -> R.drawable.ca_nicam_rating_18
            else -> -1
        }.takeIf { it > 0 }
    }

    /**
     * Initialized on first access to the companion, so each string is decoded once per process
     * rather than on every lookup.
     */
    companion object {
        private var ratingAllId = ContentAdvisoryProvider.decryptString("")
        private var rating12Id = ContentAdvisoryProvider.decryptString("")
        private var rating14Id = ContentAdvisoryProvider.decryptString("")
        private var rating16Id = ContentAdvisoryProvider.decryptString("")
        private var rating18Id = ContentAdvisoryProvider.decryptString("")

        private var advisorySexId = ContentAdvisoryProvider.decryptString("")
        private var advisoryViolenceId = ContentAdvisoryProvider.decryptString("")
        private var advisoryDrugsId = ContentAdvisoryProvider.decryptString("")
        private var advisoryDiscriminationId = ContentAdvisoryProvider.decryptString("")
        private var advisoryCourseLanguageId = ContentAdvisoryProvider.decryptString("")
        private var advisoryFearId = ContentAdvisoryProvider.decryptString("")
    }
}
