package com.netflix.mediaclient.service.user

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import java.util.UUID

/** The account's profile list and this install's client id, kept in the SDK's preferences. */
object ProfileListStore {
    private const val PREFS = "nfgsdk_profiles"
    private const val PROFILES = "profiles"
    private const val CLIENT_ID = "clientId"
    private val gson = Gson()

    fun saveProfiles(context: Context, profiles: List<UserProfile>?) {
        prefs(context).edit().putString(PROFILES, profiles?.let(gson::toJson)).apply()
    }

    fun loadProfiles(context: Context): MutableList<UserProfile>? = parseProfiles(prefs(context).getString(PROFILES, null))

    /** The profiles of [json], or null when it holds none. */
    fun parseProfiles(json: String?): MutableList<UserProfile>? = runCatching<MutableList<UserProfile>?> {
        gson.fromJson(json, object : TypeToken<ArrayList<UserProfile>>() {}.type)
    }.getOrNull()

    /** Drops the gamer identity of a profile whose refresh failed, so it is fetched again. */
    fun clearProfile(profile: UserProfile?) {
        profile?.gamerProfileId = null
        profile?.gamerAccessToken = null
    }

    fun loadClientId(context: Context): String = prefs(context).getString(CLIENT_ID, null)
        ?: UUID.randomUUID().toString().also { prefs(context).edit().putString(CLIENT_ID, it).apply() }

    fun isProfileComplete(profile: UserProfile?): Boolean =
        profile != null && !profile.profileGuid.isNullOrEmpty() && !profile.profileName.isNullOrEmpty()

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
