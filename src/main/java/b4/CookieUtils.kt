package b4

import android.webkit.CookieManager

/** Reads the cookies the app's web views keep (android.webkit.CookieManager), by site address. */
object CookieUtils {
    /** The site whose web-view cookies go with the live channel; none is given, so no cookie is read. */
    @JvmStatic
    fun currentKey(): String = ""

    /** The value of the cookie [name] that [key]'s site set, or null. */
    @JvmStatic
    fun readCookie(name: String, key: String): String? {
        if (key.isEmpty()) return null
        val all = CookieManager.getInstance().getCookie(key) ?: return null
        return all.split(';').map { it.trim() }.firstOrNull { it.startsWith("$name=") }?.substringAfter('=')
    }
}
