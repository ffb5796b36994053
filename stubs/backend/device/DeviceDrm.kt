/*
 * Stand-in for the device's Widevine CDM behind android.media.MediaDrm (Robolectric has no shadow of
 * its own; its native calls do nothing). Device side only: a Robolectric shadow that tests install with
 * @Config(shadows = [DeviceDrm::class]). The device holds a factory key (keybox) that the provisioning
 * server knows; until provisioned, key requests fail with NotProvisionedException; a provisioning
 * response is accepted only if signed with the keybox key over the nonce of the pending request.
 * Its state is static: tests call reset() after each test.
 */
package device

import android.media.DeniedByServerException
import android.media.MediaDrm
import android.media.NotProvisionedException
import android.media.UnsupportedSchemeException
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@Implements(MediaDrm::class)
class DeviceDrm {
    companion object {
        val WIDEVINE: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
        private val device = JSONObject(File("stubs/backend/data.json").readText()).getJSONObject("widevine").getJSONArray("devices").getJSONObject(0)

        @JvmStatic var supported = true
        @JvmStatic var provisioned = false
        /** Where the CDM sends its provisioning request (the stand-in backend's address). */
        @JvmStatic var provisioningUrl = ""
        @JvmStatic var deviceId: String = device.getString("id")
        @JvmStatic var keybox: ByteArray = Base64.getDecoder().decode(device.getString("key"))
        @JvmStatic var systemId: String = device.getString("systemId")
        private var nonce: ByteArray? = null
        private var sessions = 0

        @Resetter
        @JvmStatic
        fun reset() {
            supported = true
            provisioned = false
            provisioningUrl = ""
            nonce = null
        }

        @Implementation
        @JvmStatic
        protected fun isCryptoSchemeSupportedNative(uuid: ByteArray, mimeType: String?, level: Int): Boolean = supported
    }

    @Implementation
    protected fun native_setup(drm: Any?, uuid: ByteArray, packageName: String?) {
        // Only the Widevine scheme is accepted here, while a real device may also support other
        // schemes, such as the platform's ClearKey.
        if (!supported || !uuid.contentEquals(WIDEVINE.let { java.nio.ByteBuffer.allocate(16).putLong(it.mostSignificantBits).putLong(it.leastSignificantBits).array() })) {
            throw UnsupportedSchemeException("scheme not supported")
        }
    }

    @Implementation
    protected fun openSessionNative(level: Int): ByteArray = "session-${++sessions}".toByteArray()

    @Implementation
    protected fun closeSessionNative(sessionId: ByteArray) {
    }

    @Implementation
    protected fun getKeyRequestNative(scope: ByteArray, init: ByteArray?, mimeType: String?, keyType: Int, optional: HashMap<String, String>?): MediaDrm.KeyRequest {
        if (!provisioned) throw NotProvisionedException("device not provisioned")
        val request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest::class.java)
        // The key request data is JSON with the device id and the Base64 init data, not the binary
        // license request a real Widevine CDM produces.
        ReflectionHelpers.setField(request, "mData", JSONObject().put("deviceid", deviceId).put("init", Base64.getEncoder().encodeToString(init ?: ByteArray(0))).toString().toByteArray())
        ReflectionHelpers.setField(request, "mDefaultUrl", "")
        return request
    }

    @Implementation
    protected fun getProvisionRequestNative(certType: Int, certAuthority: String?): MediaDrm.ProvisionRequest {
        val bytes = ByteArray(16).also { SecureRandom().nextBytes(it) }
        nonce = bytes
        val request = ReflectionHelpers.callConstructor(MediaDrm.ProvisionRequest::class.java)
        // The provisioning request data is JSON with the device id and nonce, not the binary
        // provisioning request a real Widevine CDM produces.
        ReflectionHelpers.setField(request, "mData", JSONObject().put("deviceid", deviceId).put("nonce", Base64.getEncoder().encodeToString(bytes)).toString().toByteArray())
        ReflectionHelpers.setField(request, "mDefaultUrl", provisioningUrl)
        return request
    }

    @Implementation
    @Throws(DeniedByServerException::class)
    protected fun provideProvisionResponse(response: ByteArray) {
        val pending = nonce ?: throw IllegalStateException("no provisioning request pending")
        val answer = try { JSONObject(String(response)) } catch (e: Exception) { throw DeniedByServerException("unreadable response") }
        val certificate = Base64.getDecoder().decode(answer.getString("certificate"))
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(keybox, "HmacSHA256")) }.doFinal(pending + certificate)
        if (!MessageDigest.isEqual(mac, Base64.getDecoder().decode(answer.getString("signature")))) throw DeniedByServerException("certificate not signed for this device")
        nonce = null
        provisioned = true
    }

    @Implementation
    protected fun getPropertyString(name: String): String = when (name) {
        "systemId" -> systemId
        "vendor" -> "Stand-in"
        else -> ""
    }

    @Implementation
    protected fun getPropertyByteArray(name: String): ByteArray = when (name) {
        "deviceUniqueId" -> deviceId.toByteArray()
        else -> ByteArray(0)
    }
}
