package com.netflix.mediaclient.service.user

import android.content.Context
import java.util.UUID

/**
 * The signed-in session: the guid of the profile in use, and an id and start time made when a sign-in
 * begins and dropped at sign-out. Kept across app starts.
 */
class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("nfgsdk_session", Context.MODE_PRIVATE)

    @Volatile
    var profileGuid: String? = prefs.getString(PROFILE_GUID, null)
        private set

    val currentProfileGuid: String?
        get() = profileGuid

    @Volatile
    var sessionId: String? = prefs.getString(SESSION_ID, null)
        private set

    val sessionStartMs: Long
        get() = prefs.getLong(SESSION_START, 0)

    @Synchronized
    fun updateProfileGuid(guid: String?) {
        profileGuid = guid
        val editor = prefs.edit().putString(PROFILE_GUID, guid)
        if (guid == null) {
            sessionId = null
            editor.remove(SESSION_ID).remove(SESSION_START)
        } else if (sessionId == null) {
            sessionId = UUID.randomUUID().toString()
            editor.putString(SESSION_ID, sessionId).putLong(SESSION_START, System.currentTimeMillis())
        }
        editor.apply()
    }

    private companion object {
        const val PROFILE_GUID = "profileGuid"
        const val SESSION_ID = "sessionId"
        const val SESSION_START = "sessionStart"
    }
}
