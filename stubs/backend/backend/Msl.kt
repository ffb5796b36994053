/*
 * Stand-in for the message-security server (not the real service). It does a real P-256 key exchange,
 * issues master tokens (signed with its own HMAC key, session keys inside encrypted with its own AES key)
 * and user id tokens (a named user's only for a profile of the signed-in account, when an account server is
 * installed), refuses expired or untrusted tokens and bad signatures by error code, and answers
 * each payload, encrypted and signed with the session keys. Settings come from data.json "msl".
 */
package backend

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Runs each posted message through process. A message with a master token has that token checked
 * against the server's own HMAC key and its expiry; the token's encrypted session data then gives
 * the keys that verify and decrypt the header. A message without a master token must carry a key
 * request in a plain Base64 header. A key request made with no token, or once the renewal window
 * is reached, builds a new master token that keeps the serial number and raises the sequence
 * number. Its fresh ECDH keys encrypt and sign the reply, while the request payload is still
 * checked and decrypted with the keys it arrived under. A Refused thrown anywhere reaches handle
 * and becomes an errordata body with its code, not an HTTP error status. Pending actions are
 * cleared once copied into a reply header, and forgetSessions swaps the token keys so earlier
 * tokens then fail the signature check.
 */
class MslServer(settings: JSONObject, private val users: () -> List<String>? = { null }) {
    var masterTokenSeconds = settings.optLong("masterTokenSeconds", 3600)
    var renewalSeconds = settings.optLong("renewalSeconds", 600)
    var userIdTokenSeconds = settings.optLong("userIdTokenSeconds", 3600)
    val revoked = settings.optJSONArray("revokedDevices")?.let { a -> (0 until a.length()).map { a.getString(it) } }.orEmpty().toMutableSet()
    /** Answers a request payload (identity of the user or null, payload bytes) with a reply payload. */
    var answer: (String?, ByteArray) -> ByteArray = { _, payload -> JSONObject().put("echo", JSONObject(String(payload))).toString().toByteArray() }
    /** Server-sent actions put into the next reply header: each a type code. */
    val pendingActions = mutableListOf<Int>()
    /** When set, the reply payload's signature is spoiled. */
    var spoilSignature = false
    val keyExchanges = mutableListOf<String>()

    private val random = SecureRandom()
    private var tokenSignKey = randomBytes(32)
    private var tokenCryptKey = randomBytes(16)
    private var serials = 0L

    /** Forgets every session (as a server whose token keys changed): old tokens are then untrusted. */
    fun forgetSessions() {
        tokenSignKey = randomBytes(32)
        tokenCryptKey = randomBytes(16)
    }

    /**
     * Whether [signature] is the HMAC of [data] with the session key inside [masterToken] (a master token
     * this server issued, its JSON form Base64-encoded): how the live channel checks a handshake.
     */
    fun signedWithSession(masterToken: String, data: ByteArray, signature: ByteArray): Boolean = try {
        val mt = JSONObject(String(b64(masterToken)))
        val tokenData = b64(mt.getString("tokendata"))
        MessageDigest.isEqual(hmac(tokenSignKey, tokenData), b64(mt.getString("signature"))) && run {
            val session = JSONObject(String(decrypt(tokenCryptKey, b64(JSONObject(String(tokenData)).getString("sessiondata")))))
            MessageDigest.isEqual(hmac(b64(session.getString("hmackey")), data), signature)
        }
    } catch (e: Exception) {
        false
    }

    private class Keys(val enc: ByteArray, val hmac: ByteArray)
    private class Refused(val code: Int, message: String) : Exception(message)

    fun handle(body: String): MockResponse = try {
        MockResponse().setBody(process(JSONObject(body)).toString())
    } catch (e: Refused) {
        MockResponse().setBody(JSONObject().put("errordata", JSONObject().put("code", e.code).put("message", e.message)).toString())
    }

    private fun process(request: JSONObject): JSONObject {
        val now = System.currentTimeMillis() / 1000
        var keys: Keys? = null
        var token: JSONObject? = null
        val header: JSONObject
        if (request.has("mastertoken")) {
            val mt = request.getJSONObject("mastertoken")
            val data = b64(mt.getString("tokendata"))
            if (!MessageDigest.isEqual(hmac(tokenSignKey, data), b64(mt.getString("signature")))) throw Refused(207003, "master token untrusted")
            token = JSONObject(String(data))
            if (now >= token.getLong("expiration")) throw Refused(207003, "master token expired")
            val session = JSONObject(String(decrypt(tokenCryptKey, b64(token.getString("sessiondata")))))
            keys = Keys(b64(session.getString("encryptionkey")), b64(session.getString("hmackey")))
            val headerData = b64(request.getString("headerdata"))
            if (!MessageDigest.isEqual(hmac(keys.hmac, headerData), b64(request.optString("signature")))) throw Refused(207004, "header signature invalid")
            header = JSONObject(String(decrypt(keys.enc, headerData)))
        } else {
            val identity = request.getJSONObject("entityauthdata").getString("identity")
            if (identity in revoked) throw Refused(207007, "device revoked")
            header = JSONObject(String(b64(request.getString("headerdata"))))
            if (!header.has("keyrequestdata")) throw Refused(207003, "key request required")
            header.put("identity", identity)
        }
        val identity = token?.getString("identity") ?: header.getString("identity")
        val reply = JSONObject().put("messageid", header.getLong("messageid")).put("timestamp", now)
        val out = JSONObject()
        val requestKeys = keys
        if (header.has("keyrequestdata") && (token == null || now >= token.getLong("renewalwindow"))) {
            val serial = token?.getLong("serialnumber") ?: ++serials
            val sequence = (token?.getLong("sequencenumber") ?: 0) + 1
            val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
            val peer = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(b64(header.getJSONObject("keyrequestdata").getString("publickey"))))
            val secret = KeyAgreement.getInstance("ECDH").run { init(pair.private); doPhase(peer, true); generateSecret() }
            val prk = hmac(ByteArray(32), secret)
            keys = Keys(hmac(prk, byteArrayOf(1)).copyOf(16), hmac(prk, byteArrayOf(2)))
            val session = JSONObject().put("encryptionkey", enc(keys.enc)).put("hmackey", enc(keys.hmac))
            token = JSONObject().put("serialnumber", serial).put("sequencenumber", sequence).put("identity", identity)
                .put("issued", now).put("renewalwindow", now + minOf(renewalSeconds, masterTokenSeconds))
                .put("expiration", now + masterTokenSeconds).put("scheme", "ECDH_P256")
                .put("sessiondata", enc(encrypt(tokenCryptKey, session.toString().toByteArray())))
            val tokenData = token.toString().toByteArray()
            out.put("keyresponsedata", JSONObject().put("scheme", "ECDH_P256").put("publickey", enc(pair.public.encoded))
                .put("mastertoken", JSONObject().put("tokendata", enc(tokenData)).put("signature", enc(hmac(tokenSignKey, tokenData)))))
            keyExchanges += identity
        }
        keys!!
        val serial = token!!.getLong("serialnumber")
        var user: String? = null
        if (header.has("useridtoken")) {
            val uit = header.getJSONObject("useridtoken")
            val data = b64(uit.getString("tokendata"))
            val fields = JSONObject(String(data))
            if (!MessageDigest.isEqual(hmac(tokenSignKey, data), b64(uit.getString("signature"))) || fields.getLong("mtserialnumber") != serial) {
                throw Refused(204042, "user id token untrusted")
            }
            if (now >= fields.getLong("expiration")) throw Refused(207014, "user id token expired")
            user = fields.getString("user")
        } else if (header.has("userauthdata")) {
            user = header.getJSONObject("userauthdata").getString("user")
            if (user != "" && users()?.contains(user) == false) throw Refused(204042, "user not of the signed-in account")
            val data = JSONObject().put("serialnumber", random.nextInt(Int.MAX_VALUE)).put("mtserialnumber", serial).put("user", user)
                .put("renewalwindow", now + userIdTokenSeconds / 2).put("expiration", now + userIdTokenSeconds).toString().toByteArray()
            reply.put("useridtoken", JSONObject().put("tokendata", enc(data)).put("signature", enc(hmac(tokenSignKey, data))))
        }
        synchronized(pendingActions) {
            if (pendingActions.isNotEmpty()) reply.put("actions", JSONArray(pendingActions.map { JSONObject().put("type", it) }))
            pendingActions.clear()
        }
        if (request.has("payload")) {
            val payload = b64(request.getString("payload"))
            if (!MessageDigest.isEqual(hmac(requestKeys!!.hmac, payload), b64(request.optString("payloadsignature")))) throw Refused(207004, "payload signature invalid")
            val answerData = encrypt(keys.enc, answer(user, decrypt(requestKeys.enc, payload)))
            val signature = hmac(keys.hmac, answerData)
            if (spoilSignature) signature[0] = (signature[0] + 1).toByte()
            out.put("payload", enc(answerData)).put("payloadsignature", enc(signature))
        }
        val headerData = encrypt(keys.enc, reply.toString().toByteArray())
        return out.put("headerdata", enc(headerData)).put("signature", enc(hmac(keys.hmac, headerData)))
    }

    private fun randomBytes(n: Int) = ByteArray(n).also { random.nextBytes(it) }
    private fun b64(s: String): ByteArray = Base64.getDecoder().decode(s)
    private fun enc(b: ByteArray): String = Base64.getEncoder().encodeToString(b)
    private fun hmac(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(data) }

    private fun encrypt(key: ByteArray, plain: ByteArray): ByteArray {
        val iv = randomBytes(16)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }
        return iv + cipher.doFinal(plain)
    }

    private fun decrypt(key: ByteArray, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(data, 0, 16))
            doFinal(data, 16, data.size - 16)
        }
}

/** Answers message-security posts to /msl; returns the server to set up or inspect. */
fun Backend.installMsl(): MslServer {
    val server = MslServer(data.optJSONObject("msl") ?: JSONObject()) { signedInProfiles?.invoke() }
    route({ it.method == "POST" && it.path?.startsWith("/msl") == true }) { r: RecordedRequest -> server.handle(r.body.readUtf8()) }
    return server
}
