package com.netflix.mediaclient.service.user

import android.content.Context
import com.netflix.mediaclient.util.EncryptedPrefsHolder

/** The PINs of the account's pin-locked profiles by profile guid, kept in encrypted preferences. */
class PinStore(context: Context) {
    private val holder = EncryptedPrefsHolder(context)

    val pins: Map<String, String>
        get() = holder.prefs.all.mapNotNull { (guid, pin) -> (pin as? String)?.let { guid to it } }.toMap()

    /** Keeps the PINs the account sync brought, replacing the earlier ones. */
    fun save(pins: Map<String, String>) {
        holder.prefs.edit().clear().apply { pins.forEach { (guid, pin) -> putString(guid, pin) } }.apply()
    }
}
