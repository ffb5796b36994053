/*
 * Resolves the app's primary locale, optionally extending its language tag, and fills its label
 * fields by XORing stored constants with a shared table. Object initialization runs initStrings
 * once, so the lateinit fields are set before resolveLocale reads languagePrefix and
 * localeTagSuffix.
 */
package app.locale

import android.content.Context
import java.util.Locale

/**
 * Locale helpers.
 */
object LocaleUtils {
    @JvmField
    var decodeTable: CharArray? = null

    private lateinit var  resourcesLabel: String
    private lateinit var  languagePrefix: String
    private lateinit var  languageLabel: String
    private lateinit var  contextLabel: String
    private lateinit var  localeTagSuffix: String

    private const val STR_RESOURCES_LABEL = ""
    private const val STR_LANGUAGE_PREFIX = ""
    private const val STR_LANGUAGE_LABEL = ""
    private const val STR_CONTEXT_LABEL = ""
    private const val STR_LOCALE_TAG_SUFFIX = ""

    @JvmStatic
    fun initStrings(reinit: Boolean) {
        // With reinit true the false path runs first and then every field is assigned again, so
        // both passes end with the same values.
        if (reinit) initStrings(false)
        resourcesLabel = decode(STR_RESOURCES_LABEL)
        languagePrefix = decode(STR_LANGUAGE_PREFIX)
        languageLabel = decode(STR_LANGUAGE_LABEL)
        contextLabel = decode(STR_CONTEXT_LABEL)
        localeTagSuffix = decode(STR_LOCALE_TAG_SUFFIX)
    }

    /**
     * Returns the primary locale of the resolved context's resources. When its language
     * starts with the configured prefix, a suffix is appended to the locale's language tag.
     */
    @JvmStatic
    fun resolveLocale(context: Context): Locale {
        val config = AppContextProvider.getAppContext(context).resources.configuration
        val primaryLocale = config.locales[0]

        // Case is ignored when comparing. On a match, the full primary tag plus the suffix is
        // parsed by Locale.forLanguageTag into a new Locale.
        if (primaryLocale.language.startsWith(languagePrefix, ignoreCase = true)) {
            return Locale.forLanguageTag("${primaryLocale.toLanguageTag()}$localeTagSuffix")
        }
        return primaryLocale
    }

    @JvmStatic
    fun decode(s: String): String {
        // The table holds 32767 entries (Short.MAX_VALUE), each in 0..62 because of the modulo. It
        // is built on the first call and reused afterwards.
        if (decodeTable == null) {
            val len = Short.MAX_VALUE.toInt()
            decodeTable = CharArray(len)
            var last = 3
            val mod = 63
            for (i in 0 until len) {
                val byte = last xor i
                last = (last + byte + 79) % mod
                decodeTable!![i] = last.toChar()
            }
        }
        val o = CharArray(s.length)
        val input = s.toCharArray()
        for (i in input.indices) {
            // Each output char is the input char XORed with the table entry at the same index; o
            // starts zeroed, so the addition contributes nothing.
            o[i] = (o[i].code + (input[i].code xor decodeTable!![i].code)).toChar()
        }
        return o.concatToString()
    }

    init {
        initStrings(false)
    }
}
