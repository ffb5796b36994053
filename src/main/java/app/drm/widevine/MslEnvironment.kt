package app.drm.widevine

import android.content.Context
import endpoints.EndpointConfig
import overrides.EndpointOverride
import java.net.URL

/**
 * The server environment the SDK talks to. The code names production and three test environments by
 * ordinal; the environment in use is production, at the base URL of the endpoint setting.
 */
enum class MslEnvironment : EndpointConfig {
    PRODUCTION, STAGING, INTEGRATION, BUILDING_BLOKS;

    /** The app context the environment was resolved for. */
    @JvmField
    var context: Context? = null

    fun baseUrl(): URL = URL(EndpointOverride.url ?: throw IllegalStateException("no endpoint set"))

    fun getUrl(key: String): String = URL(baseUrl(), key).toString()

    override fun resolve(key: String): String = getUrl(key)

    companion object {
        @JvmStatic
        fun resolve(context: Context): MslEnvironment = PRODUCTION.also { it.context = context.applicationContext }

        @JvmStatic
        fun fromContext(context: Context): MslEnvironment = resolve(context)
    }
}
