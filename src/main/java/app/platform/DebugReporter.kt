/*
 * Builds JSON debug events about the device, build, network and a status code, and sends each one
 * through Logger with an immediate flush. The JSON keys and fixed values sit in lateinit fields
 * that initStrings fills when the object is first used, so every report relies on that init block
 * having run. Callers set deviceIdBlob, clientTag and errorDetail beforehand as shared mutable
 * state. reportStatus adds each of them only when it is non-null and reads whatever values they
 * hold at call time.
 */
package app.platform

import com.netflix.mediaclient.util.StringDecoder
import android.content.Context
import android.os.Build
import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.DebugEvent
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.util.DeviceUtil
import com.netflix.mediaclient.util.JsonUtils
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import org.json.JSONObject

object DebugReporter {
    /**
     * Serialized to a JSON string with the shared gson instance when reportStatus includes it.
     */
    @JvmField
    var deviceIdBlob: NgpStoreApi.NgpDeviceIdStoreBlob? = null

    @JvmField
    var clientTag: String? = null

    @JvmField
    var errorDetail: String? = null

    private lateinit var buildKey: String
    private lateinit var sdkVersionKey: String
    private lateinit var networkTypeKey: String
    private lateinit var statusKey: String
    private lateinit var packageKey: String
    private lateinit var errorDetailKey: String
    private lateinit var clientTagKey: String
    private lateinit var buildValue: String
    private lateinit var sdkIntKey: String
    private lateinit var sdkVersion: String
    private lateinit var messageKey: String
    private lateinit var messageType: String
    private lateinit var networkInfoKey: String
    private lateinit var contextArgName: String
    private lateinit var statusArgName: String
    private lateinit var deviceIdKey: String
    private lateinit var fingerprintKey: String

    init {
        initStrings(false)
    }

    @JvmStatic
    fun reportStatus(context: Context, status: Status): Unit {
        // Any exception while building or logging the event is caught and dropped, so reporting
        // never throws into the caller and a failed report leaves no trace.
        try {
            val json: JSONObject = JSONObject()

            json.put(this.sdkVersionKey, this.sdkVersion)

            if (this.deviceIdBlob != null) {
                json.put(this.deviceIdKey, JsonUtils.gson.toJson(this.deviceIdBlob))
            }

            json.put(this.buildKey, this.buildValue)

            if (this.clientTag != null) {
                json.put(this.clientTagKey, this.clientTag)
            }

            json.put(this.packageKey, context.packageName)
            json.put(this.fingerprintKey, Build.FINGERPRINT)
            json.put(this.sdkIntKey, Build.VERSION.SDK_INT)
            json.put(this.networkTypeKey, DeviceUtil.getNetworkType(context))
            json.put(this.networkInfoKey, DeviceUtil.getNetworkInfo(context))
            // Only the numeric value of the status code is recorded, not the Status object.
            json.put(this.statusKey, status.getStatusCode().value)

            if (this.errorDetail != null) {
                json.put(this.errorDetailKey, this.errorDetail)
            }

            Logger.logEvent(DebugEvent(json))
            Logger.flush()
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun reportMessage(message: String): Unit {
        try {
            val json: JSONObject = JSONObject()
            // The message type goes under the same key that reportStatus uses for the SDK version,
            // so the two event kinds differ by that value.
            json.put(this.sdkVersionKey, this.messageType)
            json.put(this.messageKey, message)
            Logger.logEvent(DebugEvent(json))
            Logger.flush()
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun setClientTag(tag: String?): Unit {
        // Affects only later reportStatus calls; passing null drops the tag from them.
        this.clientTag = tag
    }

    @JvmStatic
    fun initStrings(init: Boolean) {
        // With true, the nested call assigns every field once and the lines below assign them
        // again.
        if (init) initStrings(false)
        buildKey = StringDecoder.decode("")
        sdkVersionKey = StringDecoder.decode("")
        networkTypeKey = StringDecoder.decode("")
        statusKey = StringDecoder.decode("")
        packageKey = StringDecoder.decode("")
        errorDetailKey = StringDecoder.decode("")
        clientTagKey = StringDecoder.decode("")
        buildValue = StringDecoder.decode("")
        sdkIntKey = StringDecoder.decode("")
        sdkVersion = StringDecoder.decode("")
        messageKey = StringDecoder.decode("")
        messageType = StringDecoder.decode("")
        networkInfoKey = StringDecoder.decode("")
        contextArgName = StringDecoder.decode("")
        statusArgName = StringDecoder.decode("")
        deviceIdKey = StringDecoder.decode("")
        fingerprintKey = StringDecoder.decode("")
    }
}
