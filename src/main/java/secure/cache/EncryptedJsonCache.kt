/*
 * Keeps a string map as one JSONObject in memory and persists it to app preferences as a single
 * encrypted, Base64-encoded blob under cacheKey. load must run first, because it creates the
 * lateinit cipher and store that getValue, putValue and save all use. putValue stores each value
 * Base64-encoded in the map, then save re-encrypts and rewrites the whole map. getValue, putValue
 * and save are synchronized on the instance, the same monitor load holds while it reads
 * preferences.
 */
package secure.cache

import android.content.Context
import device.identity.TokenDeviceId
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.util.Base64Utils
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.StringDecoder
import com.netflix.mediaclient.util.StringUtils
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import org.json.JSONException
import org.json.JSONObject

class EncryptedJsonCache(context : Context, deviceId : TokenDeviceId) : SecureStoreBase(context, deviceId) {
    /**
     * Built from secretKey in load; encrypts and decrypts only the whole saved blob, never single
     * values.
     */
    lateinit var cipher: CipherHelper
    /**
     * Maps each key to the Base64 text of its value; each load replaces it entirely.
     */
    lateinit var store: JSONObject

    @Throws(JSONException::class)
    override fun load() {
        cipher = CipherHelper(secretKey)
        var loadedJson: String? = null
        synchronized(this) {
            val storedValue = ContextPrefs.getString(appContext, cacheKey, null)
            Log.debug(logTag, storedValueLogPrefix + storedValue)
            if (!StringUtils.isEmpty(storedValue)) {
                try {
                    // Reverses save: Base64 text to bytes, decrypt, then bytes to a string in
                    // loadCharset.
                    val decodedEncrypted = Base64Utils.decode(storedValue)
                    val decrypted = cipher.decrypt(decodedEncrypted)
                    loadedJson = String(decrypted, charset(loadCharset))
                } catch (ignored: Throwable) {
                    Log.error(logTag, loadErrorMessage, ignored)
                    ContextPrefs.remove(appContext, cacheKey)
                }
                Log.debug(logTag, decryptedLogPrefix + loadedJson?.length)
            }
        }
        // Null or empty JSON text gives a fresh empty object; non-empty text that is not valid
        // JSON makes JSONObject throw JSONException out of load.
        store = if (!StringUtils.isEmpty(loadedJson)) {
            Log.debug(logTag, loadedLogPrefix + loadedJson?.length)
            JSONObject(loadedJson)
        } else {
            Log.debug(logTag, emptyStoreMessage)
            JSONObject()
        }
    }

    @Synchronized
    fun getValue(key: String?): String? {
        // A missing key also returns null, through opt.
        if (key == null) return null
        val encoded = store.opt(key) as String? ?: return null
        return try {
            // Values are held only Base64-encoded inside the map, so reading reverses just that
            // step; bad Base64 or an unknown decodeCharset returns null instead of throwing.
            val decodedEncrypted = Base64Utils.decode(encoded)
            String(decodedEncrypted, charset(decodeCharset))
        } catch (t: Throwable) {
            null
        }
    }

    @Synchronized
    fun putValue(key: String?, value: String?) {
        // A null key or value stores nothing and leaves any existing entry in place.
        if (key == null || value == null) return
        try {
            val encodedEncrypted = Base64Utils.encode(value.toByteArray())
            // Example: storing "abc" twice gives the same encoded text, so the second call logs
            // and returns before save, avoiding another encryption and preferences write.
            if (StringUtils.equal(encodedEncrypted, store.opt(key) as String?)) {
                Log.debugFormatted(logTag, duplicateValueMessage, key)
                return
            }
            store.put(key, encodedEncrypted)
            // save takes the same reentrant lock. Any exception from encoding, put or save is
            // swallowed, so the map may hold the new value even when preferences do not.
            save()
        } catch (ignored: Throwable) {
        }
    }

    @Synchronized
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Re-encrypts the entire map on every call, so the work grows with the number of entries;
     * crypto exceptions propagate to the caller.
     */
    fun save() {
        val plain = store.toString()
        val plainBytes = plain.toByteArray()
        Log.debug(logTag, encryptedLogPrefix + plain.length)
        val encrypted = cipher.encrypt(plainBytes)
        val encodedEncrypted = Base64Utils.encode(encrypted)
        Log.debug(logTag, saveLogPrefix + encodedEncrypted)
        // Replaces whatever was stored under cacheKey; load reads this value back.
        ContextPrefs.putString(appContext, cacheKey, encodedEncrypted)
    }

    companion object {
        private lateinit var logTag: String
        private lateinit var cacheKey: String
        private lateinit var loadCharset: String
        private lateinit var decodeCharset: String
        private lateinit var loadedLogPrefix: String
        private lateinit var encryptedLogPrefix: String
        private lateinit var saveLogPrefix: String
        private lateinit var storedValueLogPrefix: String
        private lateinit var decryptedLogPrefix: String
        private lateinit var emptyStoreMessage: String
        private lateinit var loadErrorMessage: String
        private lateinit var duplicateValueMessage: String
        private lateinit var exceptionParamName: String

        init {
            initEncryptedJsonCacheStrings(false)
        }

        @JvmStatic
        fun initEncryptedJsonCacheStrings(isInit: Boolean) {
            // Passing true runs the method with false first, so every field is assigned twice.
            if (isInit) {
                initEncryptedJsonCacheStrings(false)
            }
            logTag = StringDecoder.decode("")
            loadedLogPrefix = StringDecoder.decode("")
            duplicateValueMessage = StringDecoder.decode("")
            saveLogPrefix = StringDecoder.decode("")
            cacheKey = StringDecoder.decode("")
            loadErrorMessage = StringDecoder.decode("")
            decryptedLogPrefix = StringDecoder.decode("")
            encryptedLogPrefix = StringDecoder.decode("")
            loadCharset = StringDecoder.decode("")
            exceptionParamName = StringDecoder.decode("")
            emptyStoreMessage = StringDecoder.decode("")
            decodeCharset = StringDecoder.decode("")
            storedValueLogPrefix = StringDecoder.decode("")
        }
    }
}
