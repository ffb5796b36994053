/*
 * Holds a SharedPreferences whose keys and values are both encrypted, created the first time prefs
 * is read and reused after that.
 */
package com.netflix.mediaclient.util

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class EncryptedPrefsHolder(val context: Context) {
    /**
     * The default lazy mode is synchronized, so concurrent first reads create only one instance.
     */
    val prefs: SharedPreferences by lazy { createEncryptedPrefs() }

    private fun createEncryptedPrefs(): SharedPreferences {
        // getOrCreate reuses the Keystore key under this alias, generating it only on first use.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        return EncryptedSharedPreferences.create(
            StringDecoder.decode(""),
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
}
