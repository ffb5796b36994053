/*
 * Stand-in for the Widevine provisioning server (not the real service): takes the device's provisioning
 * request, posted as JSON whose one value is the request data, and answers a device certificate signed
 * with that device's keybox key (from data.json "widevine") over the request nonce. Unknown devices, or
 * all devices while refuse is set, get 400.
 */
package backend

import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class ProvisioningServer(settings: JSONObject) {
    private val keys = settings.getJSONArray("devices").let { a -> (0 until a.length()).associate { a.getJSONObject(it).getString("id") to a.getJSONObject(it).getString("key") } }
    var refuse = false
    val provisioned = mutableListOf<String>()

    fun handle(body: String): MockResponse {
        val posted = JSONObject(body)
        val request = JSONObject(posted.getString(posted.keys().next()))
        val deviceId = request.getString("deviceid")
        val key = keys[deviceId]
        if (refuse || key == null) return MockResponse().setResponseCode(400)
        val b64 = Base64.getDecoder()
        val certificate = JSONObject().put("deviceid", deviceId).put("issued", System.currentTimeMillis() / 1000).toString().toByteArray()
        val signature = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(b64.decode(key), "HmacSHA256")) }
            .doFinal(b64.decode(request.getString("nonce")) + certificate)
        provisioned += deviceId
        val enc = Base64.getEncoder()
        return MockResponse().setBody(JSONObject().put("certificate", enc.encodeToString(certificate)).put("signature", enc.encodeToString(signature)).toString())
    }
}

/** Answers provisioning posts to /provision; returns the server to set up or inspect. */
fun Backend.installWidevine(): ProvisioningServer {
    val server = ProvisioningServer(data.getJSONObject("widevine"))
    route({ it.method == "POST" && it.path?.startsWith("/provision") == true }) { server.handle(it.body.readUtf8()) }
    return server
}
