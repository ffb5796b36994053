/*
 * Holds the extended details shown for a game as an immutable data class and turns them into a
 * single string in toString. That string is built by alternating values with label strings kept in
 * the companion object, which are shared by every instance. Those labels are lateinit and are set
 * from ContentAdvisoryProvider.decryptString inside initStrings. The companion init block runs
 * initStrings before any label can be read, so toString never sees an unassigned label.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel

import com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory.ContentAdvisoryProvider
import com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory.ContentAdvisory

/**
 * Only advisory and minNumberOfPlayers are non-nullable, so those two always append a real value;
 * every other field may be absent and then appears as the text null in toString.
 */
data class MoreGameDetailsData(
    val genre: String?,
    val certification: String?,
    val certificationDescriptions: List<String>?,
    val certificationContentDescription: String?,
    val advisory: ContentAdvisory,
    val certificationDescription: String?,
    val modes: List<String>?,

    val maxNumberOfPlayers: Int?,
    val minNumberOfPlayers: Int,
    val connectivityRequirements: String?,
    val compatibilityRequirements: String?,
    val allLanguages: List<String>?,
    val controllerSupport: Boolean?,
    val developer: String?,
    val version: String?,
    val releaseYear: Int?
) {

    /**
     * The labels belong to the class, not to each instance, so reassigning them through
     * initStrings changes the output of toString for every existing object.
     */
    companion object {
        lateinit var toStringStart: String

        lateinit var certificationDescriptionsLabel: String

        lateinit var advisoryParamName: String

        lateinit var maxNumberOfPlayersLabel: String

        lateinit var minNumberOfPlayersLabel: String

        lateinit var certificationContentDescriptionLabel: String

        lateinit var certificationDescriptionLabel: String

        lateinit var certificationLabel: String

        lateinit var connectivityRequirementsLabel: String

        lateinit var controllerSupportLabel: String

        lateinit var allLanguagesLabel: String

        lateinit var modesLabel: String

        lateinit var advisoryLabel: String

        lateinit var developerLabel: String

        lateinit var versionLabel: String

        lateinit var releaseYearLabel: String

        lateinit var compatibilityRequirementsLabel: String

        /**
         * Reading any companion member first runs this block, which guarantees each lateinit label
         * is set before toString uses it; without it the first read would throw
         * UninitializedPropertyAccessException.
         */
        init {
            initStrings(false)
        }

        /**
         * Each call overwrites all labels with fresh results from
         * ContentAdvisoryProvider.decryptString, and it is exposed as a static so callers outside
         * Kotlin can rerun it.
         */
        @JvmStatic
        fun initStrings(init: Boolean) {
            // With true, the nested call passes false, assigns every label once and returns, then
            // execution falls through and assigns them all again; with false there is a single
            // pass, so the recursion never goes deeper than one level.
            if (init) {
                initStrings(false)
            }
            toStringStart = ContentAdvisoryProvider.decryptString("")
            releaseYearLabel = ContentAdvisoryProvider.decryptString("")
            compatibilityRequirementsLabel = ContentAdvisoryProvider.decryptString("")
            advisoryParamName = ContentAdvisoryProvider.decryptString("")
            certificationDescriptionLabel = ContentAdvisoryProvider.decryptString("")
            connectivityRequirementsLabel = ContentAdvisoryProvider.decryptString("")
            certificationDescriptionsLabel = ContentAdvisoryProvider.decryptString("")
            certificationLabel = ContentAdvisoryProvider.decryptString("")
            minNumberOfPlayersLabel = ContentAdvisoryProvider.decryptString("")
            developerLabel = ContentAdvisoryProvider.decryptString("")
            versionLabel = ContentAdvisoryProvider.decryptString("")
            certificationContentDescriptionLabel = ContentAdvisoryProvider.decryptString("")
            maxNumberOfPlayersLabel = ContentAdvisoryProvider.decryptString("")
            allLanguagesLabel = ContentAdvisoryProvider.decryptString("")
            modesLabel = ContentAdvisoryProvider.decryptString("")
            advisoryLabel = ContentAdvisoryProvider.decryptString("")
            controllerSupportLabel = ContentAdvisoryProvider.decryptString("")
        }
    }

    /**
     * Values are appended in constructor order, each after its label, except genre, which follows
     * toStringStart directly. StringBuilder writes a null field as null, and lists and advisory
     * use their own toString. For example, a null maxNumberOfPlayers with minNumberOfPlayers 2
     * gives maxNumberOfPlayersLabel + null + minNumberOfPlayersLabel + 2.
     */
    override fun toString(): String {
        return StringBuilder(toStringStart)
            .append((genre))
            .append(certificationLabel)
            .append((certification))
            .append(certificationDescriptionsLabel)
            .append((certificationDescriptions))
            .append(certificationContentDescriptionLabel)
            .append((certificationContentDescription))
            .append(advisoryLabel)
            .append((advisory))
            .append(certificationDescriptionLabel)
            .append((certificationDescription))
            .append(modesLabel)
            .append((modes))
            .append(maxNumberOfPlayersLabel)
            .append((maxNumberOfPlayers))
            .append(minNumberOfPlayersLabel)
            .append((minNumberOfPlayers))
            .append(connectivityRequirementsLabel)
            .append((connectivityRequirements))
            .append(compatibilityRequirementsLabel)
            .append((compatibilityRequirements))
            .append(allLanguagesLabel)
            .append((allLanguages))
            .append(controllerSupportLabel)
            .append((controllerSupport))
            .append(developerLabel)
            .append((developer))
            .append(versionLabel)
            .append((version))
            .append(releaseYearLabel)
            .append((releaseYear))
            .append(')')
            .toString()
    }
}
