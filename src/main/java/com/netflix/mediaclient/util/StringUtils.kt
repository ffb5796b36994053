package com.netflix.mediaclient.util

import java.util.Locale

object StringUtils {
    @JvmStatic
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

    @JvmStatic
    fun equal(first: String?, second: String?): Boolean = first == second

    @JvmStatic
    fun format(format: String, vararg args: Any?): String =
        if (args.isEmpty()) format else String.format(Locale.US, format, *args)
}
