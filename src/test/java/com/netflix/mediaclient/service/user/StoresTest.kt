/*
 * Checks local storage: the PIN store persisting through encrypted preferences, the encrypted JSON
 * cache storing only ciphertext under a key tied to the device identity, and the singleton
 * self-check. AndroidKeyStoreStandIn is installed before each test, so the encryption has a key
 * store to use under Robolectric.
 */
package com.netflix.mediaclient.service.user

import android.content.Context
import com.netflix.mediaclient.util.Base64Utils
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.SingletonFactory
import device.DeviceDrm
import device.identity.TokenDeviceId
import drm.DeviceInputs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import secure.cache.CipherHelper
import secure.cache.EncryptedJsonCache
import device.AndroidKeyStoreStandIn

/** Encrypted prefs and encrypted JSON cache, the integration self-check. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class StoresTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AndroidKeyStoreStandIn.install()

    @Test
    fun pinsKeptInEncryptedPrefs() {
        // Each step uses a new PinStore, so the values must come back from storage rather than
        // from an instance in memory.
        PinStore(context).save(mapOf("p1" to "1234"))
        assertEquals(mapOf("p1" to "1234"), PinStore(context).pins)
        // Saving an empty map replaces the earlier contents instead of merging with them.
        PinStore(context).save(emptyMap())
        assertNull(PinStore(context).pins["p1"])
    }

    @Test
    fun jsonCacheIsStoredEncryptedWithTheDeviceKey() {
        // A fixed 16-byte token gives the cache a repeatable device identity for its key.
        val deviceId = TokenDeviceId(ByteArray(16) { 7 }, 7, DeviceInputs())
        val cache = EncryptedJsonCache(context, deviceId)
        cache.putValue("token", "secret-value")
        // The cache's preference name is a hidden string: "" as the code computes it.
        val stored = ContextPrefs.getString(context, "", null)!!
        // Decoded from Base64 but not decrypted, the stored text must not reveal the entry's name.
        assertFalse(String(Base64Utils.decode(stored)).contains("token"))
        // Decrypting with the cache's own secretKey yields the JSON map, whose values are
        // themselves Base64.
        val json = JSONObject(String(CipherHelper(cache.secretKey).decrypt(Base64Utils.decode(stored))))
        assertEquals("secret-value", String(Base64Utils.decode(json.getString("token"))))
        // the store's plain contents stay out of the log
        assertFalse(ShadowLog.getLogs().any { "token" in it.msg })
    }

    @Test
    fun selfCheckIsMadeOnceAndFlagsPermissionsOtherThanTheExpectedOnes() {
        val check = SingletonFactory.getInstance(context)
        // The same context yields the same instance, so the check is made only once.
        assertSame(check, SingletonFactory.getInstance(context))
        // Under the test application, none of the three flags is set.
        assertFalse(check.isProviderConfigured || check.hasSignaturePermission || check.hasRequestedPermission)
    }
}
