/*
 * OkHttp cookie jar that sends at most one session cookie and keeps nothing. For every request,
 * whatever its URL, it reads the cookie value stored under CookieUtils' current key. It wraps that
 * value in a secure, HTTP-only cookie for the fixed domain, and it drops cookies that arrive in
 * responses.
 */
package app.socket

import b4.CookieUtils
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.StringUtils
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class SessionCookieJar(private val userAgent: UserAgent) : CookieJar {
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookies: MutableList<Cookie> = ArrayList()
        val key = CookieUtils.currentKey()
        val sessionCookie = CookieUtils.readCookie(cookieName, key)
        // A null or empty value yields an empty list, so the request goes out with no cookie.
        if (!StringUtils.isEmpty(sessionCookie)) {
            cookies.add(buildCookie(cookieName, sessionCookie!!))
        }
        return cookies
    }

    /**
     * Response cookies are discarded, so cookies set by the server never reach CookieUtils through
     * this jar.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {}
    /**
     * The parameter shadows the companion's cookieName; the one caller passes that same value.
     */
    private fun buildCookie(cookieName: String, cookieValue: String): Cookie {
        return Cookie.Builder()
            .domain(cookieDomain)
            .path("")
            .name(cookieName)
            .value(cookieValue)
            .httpOnly()
            .secure()
            .build()
    }

    companion object {
        private lateinit var cookieName: String
        private lateinit var cookieDomain: String
        private lateinit var userParamName: String
        private lateinit var urlParamName: String
        private lateinit var cookiesParamName: String

        init {
            initSessionCookieJarStrings(false)
        }

        @JvmStatic
        fun initSessionCookieJarStrings(isInit  : Boolean) {
            if (isInit) initSessionCookieJarStrings(false)
            cookiesParamName = ConnectionStatus.decodeString("")
            userParamName = ConnectionStatus.decodeString("")
            cookieDomain = ConnectionStatus.decodeString("")
            urlParamName = ConnectionStatus.decodeString("")
            cookieName = ConnectionStatus.decodeString("")
        }
    }
}
