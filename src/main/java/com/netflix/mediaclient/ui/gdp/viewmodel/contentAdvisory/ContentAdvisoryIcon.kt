/*
 * ContentAdvisoryIcon pairs an icon's text with its iconId. Its toString joins both using two
 * companion labels, which initStrings assigns through ContentAdvisoryProvider.decryptString when
 * the companion first loads.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

/**
 * Content advisory icon with its text and icon id.
 */
data class ContentAdvisoryIcon(
    val text: String?,
    val iconId: String?,
) {
    /**
     * A null text or iconId appears as the text null. No label follows iconId, only the closing
     * parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(toStringPrefix)
            .append(text)
            .append(toStringIconIdLabel)
            .append(iconId)
            .append(')')
            .toString()
    }

    companion object {
        lateinit var toStringPrefix: String
        lateinit var toStringIconIdLabel: String

        init {
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(init: Boolean) {
            if (init) {
                ContentAdvisoryIcon.initStrings(false)
            }
            toStringPrefix = ContentAdvisoryProvider.decryptString(
                ""
            )
            toStringIconIdLabel = ContentAdvisoryProvider.decryptString(
                ""
            )
        }
    }
}
