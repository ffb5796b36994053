/*
 * ContentAdvisory carries one title's rating and advisory values and serves them through the
 * RatingDetails and Advisory interfaces. Its toString places each field after a label string kept
 * in the companion object. The companion's init block sets those labels through
 * ContentAdvisoryProvider.decryptString when the companion is first initialized, so they are
 * always assigned before toString can read them. getData is not supported and fails on every call.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Holds the content rating and advisory details of a title.
 */
data class ContentAdvisory(
    val i18nRating: String?,
    val i18nAdvisories: String?,
    val broadcastReleaseDate: String?,
    val broadcastDistributorName: String?,
    val icons: List<ContentAdvisoryIcon>?,
    val certSystemConfirmationId: String?,
    override val advisoryBoard: AdvisoryBoard?,
    override val ratingLevel: String?,
    override val ratingValue: String?,
    override val ratingId: String?,
    override val ratingDescription: String?,
    override val ratingShortDescription: String?,
    override val type: Advisory.Type?,
    override val duration: Float,
    override val delay: Float,
    override val message: String?,
    override val secondaryMessage: String?,
) : RatingDetails, Advisory {
    /**
     * Ignores jsonElem and always throws NotImplementedError with notImplementedMessage, so any
     * caller that reaches this through an interface gets an error instead of a JsonObject.
     */
    override fun getData(jsonElem: JsonElement): JsonObject {
        throw NotImplementedError(notImplementedMessage)
    }

    /**
     * Replaces the text the data class would generate. Each field is appended after the label that
     * comes before it, in constructor order. A null String is appended as the text null, and icons
     * is appended as its list text.
     */
    override fun toString(): String {
        val builder = StringBuilder(toStringPrefix)
        builder.append(i18nRating)
            .append(toStringAfterI18nRating)
            .append(i18nAdvisories)
            .append(toStringAfterI18nAdvisories)
            .append(broadcastReleaseDate)
            .append(toStringAfterBroadcastReleaseDate)
            .append(broadcastDistributorName)
            .append(toStringAfterBroadcastDistributorName)
            .append(icons)
            .append(toStringAfterIcons)
            .append(certSystemConfirmationId)
            .append(toStringAfterCertSystemConfirmationId)
            .append(advisoryBoard)
            .append(toStringAfterAdvisoryBoard)
            .append(ratingLevel)
            .append(toStringAfterRatingLevel)
            .append(ratingValue)
            .append(toStringAfterRatingValue)
            .append(ratingId)
            .append(toStringAfterRatingId)
            .append(ratingDescription)
            .append(toStringAfterRatingDescription)
        // Continues on the same builder, so the output stays one string. The Float values duration
        // and delay appear in Float decimal form, so 2 becomes 2.0. The closing ')' follows
        // secondaryMessage directly, with no label after it.
        builder.append(ratingShortDescription)
            .append(toStringAfterRatingShortDescription)
            .append(type)
            .append(toStringAfterType)
            .append(duration)
            .append(toStringAfterDuration)
            .append(delay)
            .append(toStringAfterDelay)
            .append(message)
            .append(toStringAfterMessage)
            .append(secondaryMessage)
            .append(')')
        return builder.toString()
    }

    /**
     * Label strings shared by every instance. They are lateinit and public. Reading one before
     * initStrings has assigned it throws UninitializedPropertyAccessException, and any code may
     * replace one, which changes all later toString output.
     */
    companion object {
        lateinit var notImplementedMessage: String
        lateinit var toStringPrefix: String
        lateinit var toStringAfterI18nRating: String
        lateinit var toStringAfterI18nAdvisories: String
        lateinit var toStringAfterBroadcastReleaseDate: String
        lateinit var toStringAfterBroadcastDistributorName: String
        lateinit var toStringAfterIcons: String
        lateinit var toStringAfterCertSystemConfirmationId: String
        lateinit var toStringAfterAdvisoryBoard: String
        lateinit var toStringAfterRatingLevel: String
        lateinit var toStringAfterRatingValue: String
        lateinit var toStringAfterRatingId: String
        lateinit var toStringAfterRatingDescription: String
        lateinit var toStringAfterRatingShortDescription: String
        lateinit var toStringAfterType: String
        lateinit var toStringAfterDuration: String
        lateinit var toStringAfterDelay: String
        lateinit var toStringAfterMessage: String

        /**
         * Runs once when the companion is initialized, before any of its members can be read. This
         * is what fills the labels that toString and getData use.
         */
        init {
            initStrings(false)
        }

        /**
         * With init true, it first runs the false pass and then assigns every label again, so each
         * field keeps the value from the second pass. With init false, it assigns each label once.
         */
        @JvmStatic
        fun initStrings(init: Boolean) {
            if (init) {
                ContentAdvisory.initStrings(false)
            }
            // Each label is the decryptString result for its literal, and that result always has
            // the same length as the literal.
            notImplementedMessage = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringPrefix = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterI18nRating = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterI18nAdvisories = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterBroadcastReleaseDate = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterBroadcastDistributorName = ContentAdvisoryProvider.decryptString(
                "",
            )
            toStringAfterIcons = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterCertSystemConfirmationId = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterAdvisoryBoard = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterRatingLevel = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterRatingValue = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterRatingId = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterRatingDescription = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterRatingShortDescription = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterType = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterDuration = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterDelay = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringAfterMessage = ContentAdvisoryProvider.decryptString(
                ""
            )
        }
    }
}
