package secure.cache

import android.content.Context
import device.identity.TokenDeviceId
import java.security.MessageDigest
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * A store kept encrypted with a key of this device (derived from its device id); it loads itself when
 * created.
 */
abstract class SecureStoreBase(context: Context, deviceId: TokenDeviceId) {
    val appContext: Context = context.applicationContext

    val secretKey: SecretKey = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(deviceId.hashedBytes), "AES")

    abstract fun load()

    init {
        @Suppress("LeakingThis")
        load()
    }
}
