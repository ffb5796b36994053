/*
 * Declares what each board provider does: turn rating details or an advisory icon id into a
 * resource id, or null.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context

interface CountryContentAdvisoryProvider {
    fun getRatingIconResource(
        context: Context,
        ratingDetails: RatingDetails,
        small: Boolean = false,
    ): Int?

    fun getAdvisoryIconResource(
        context: Context,
        id: String,
    ): Int?
}
