/*
 * Describes a related game with an id, title, genre, artwork URL and entity identifiers, plus a
 * string form built in toString. The labels used in that string are lateinit companion fields
 * shared by all instances. They are filled by initStrings, which the companion init runs before
 * any label is read.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel

import b.StringBuilderHelper
import com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory.ContentAdvisoryProvider

/**
 * Only sharedMetadataUUID is nullable; every other property must be supplied.
 */
data class SimilarGame(
    val id: Int,
    val title: String,
    val genre: String,
    val artworkUrl: String,
    val unifiedEntityId: String,
    val sharedMetadataUUID: String?
) {

    companion object {
        lateinit var toStringStart: String

        lateinit var titleParamName: String

        lateinit var genreParamName: String

        lateinit var artworkUrlParamName: String

        lateinit var unifiedEntityIdParamName: String

        lateinit var titleLabel: String

        lateinit var genreLabel: String

        lateinit var artworkUrlLabel: String

        lateinit var unifiedEntityIdLabel: String

        lateinit var sharedMetadataUUIDLabel: String

        /**
         * Runs on first access to the companion, so every lateinit label is assigned before
         * toString reads it.
         */
        init {
            initStrings(false)
        }

        /**
         * With true, the nested call with false assigns everything and returns, then the labels
         * are assigned a second time; false does one pass, so recursion stops after one level.
         */
        @JvmStatic
        fun initStrings(init: Boolean) {
            if (init) {
                initStrings(false)
            }
            unifiedEntityIdLabel = ContentAdvisoryProvider.decryptString("")
            toStringStart = ContentAdvisoryProvider.decryptString("")
            titleLabel = ContentAdvisoryProvider.decryptString("")
            artworkUrlLabel = ContentAdvisoryProvider.decryptString("")
            artworkUrlParamName = ContentAdvisoryProvider.decryptString("")
            sharedMetadataUUIDLabel = ContentAdvisoryProvider.decryptString("")
            unifiedEntityIdParamName = ContentAdvisoryProvider.decryptString("")
            genreLabel = ContentAdvisoryProvider.decryptString("")
            titleParamName = ContentAdvisoryProvider.decryptString("")
            genreParamName = ContentAdvisoryProvider.decryptString("")
        }
    }

    /**
     * The id follows toStringStart directly, without a label. The last label is chained here, but
     * the nullable sharedMetadataUUID and the closing ')' go to
     * StringBuilderHelper.appendAndClose, and its result is what this returns.
     */
    override fun toString(): String {
        return StringBuilderHelper.appendAndClose(
            StringBuilder(toStringStart)
                .append((id))
                .append(titleLabel)
                .append((title))
                .append(genreLabel)
                .append((genre))
                .append(artworkUrlLabel)
                .append((artworkUrl))
                .append(unifiedEntityIdLabel)
                .append((unifiedEntityId))
                .append(sharedMetadataUUIDLabel),
            sharedMetadataUUID,
            ')'
        )
    }
}
