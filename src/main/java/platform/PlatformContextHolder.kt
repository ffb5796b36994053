package platform

import com.netflix.nfgsdk.internal.PlatformClientContext

/**
 * The client context of the running platform, for code that has no other way to reach it.
 */
object PlatformContextHolder {
    @Volatile
    private var context: PlatformClientContext? = null

    @JvmStatic
    fun get(): PlatformClientContext? = context

    @JvmStatic
    fun set(context: PlatformClientContext) {
        this.context = context
    }
}
