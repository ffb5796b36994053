package com.netflix.mediaclient.ui.gdp.viewmodel

import b.StringBuilderHelper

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

        init {
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(init: Boolean) {
            if (init) {
                initStrings(false)
            }
            unifiedEntityIdLabel = GameDetailPageData.decodeString("")
            toStringStart = GameDetailPageData.decodeString("")
            titleLabel = GameDetailPageData.decodeString("")
            artworkUrlLabel = GameDetailPageData.decodeString("")
            artworkUrlParamName = GameDetailPageData.decodeString("")
            sharedMetadataUUIDLabel = GameDetailPageData.decodeString("")
            unifiedEntityIdParamName = GameDetailPageData.decodeString("")
            genreLabel = GameDetailPageData.decodeString("")
            titleParamName = GameDetailPageData.decodeString("")
            genreParamName = GameDetailPageData.decodeString("")
        }
    }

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
