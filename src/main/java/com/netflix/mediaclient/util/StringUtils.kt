/*
 * Holds null-tolerant string helpers: emptiness and equality checks, US-locale formatting, the
 * line separator and conversion of HTML into styled text.
 */
package com.netflix.mediaclient.util

import android.text.Spanned
import androidx.core.text.HtmlCompat
import java.util.Locale

object StringUtils {
    @JvmStatic
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

    @JvmStatic
    fun equal(first: String?, second: String?): Boolean = first == second

    /**
     * With no arguments the format string is returned unchanged, so a stray % in it cannot throw.
     */
    @JvmStatic
    fun format(format: String, vararg args: Any?): String =
        if (args.isEmpty()) format else String.format(Locale.US, format, *args)

    @JvmField
    val lineSeparator: String = System.lineSeparator()

    @JvmStatic
    fun isSameString(first: String?, second: String?): Boolean = first == second

    /** Reads [html] (simple tags such as links and bold) into styled text. */
    @JvmStatic
    fun toSpanned(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
