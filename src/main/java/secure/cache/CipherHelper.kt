/*
 * AES-CBC with a fresh random 16-byte IV on each call, sent ahead of the ciphertext, which is
 * PKCS5-padded.
 */
package secure.cache

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/** AES-CBC with a random IV written before the ciphertext. */
class CipherHelper(private val key: SecretKey) {
    fun encrypt(plain: ByteArray): ByteArray {
        val iv = ByteArray(IV_SIZE).also(SecureRandom()::nextBytes)
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }
        // Layout is IV then ciphertext: 20 plain bytes pad to 32, giving 48 bytes out.
        return iv + cipher.doFinal(plain)
    }

    fun decrypt(data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
            .apply { init(Cipher.DECRYPT_MODE, key, IvParameterSpec(data, 0, IV_SIZE)) }
        // The first 16 bytes are taken as the IV and only the rest is decrypted.
        return cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE)
    }

    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private const val IV_SIZE = 16
    }
}
