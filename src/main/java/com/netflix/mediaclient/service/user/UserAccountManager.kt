/*
 * Keeps the signed-in user's session state in memory (current user, cached profile list, current
 * profile and an unlock flag) and keeps it in step with persistent stores. switchProfile records
 * the guid in the session store, upserts the profile through saveProfile and then calls
 * activateProfile, which picks the matching cached entry and decides whether it counts as
 * unlocked. saveProfile loads the cached list from preferences on first use and writes the whole
 * list back on every call. getUserState and isUserReady only read this state. logout clears it
 * and, for most reasons, writes a logout record through the registry's store API.
 */
package com.netflix.mediaclient.service.user

import android.content.Context
import android.os.Handler
import com.netflix.cl.Logger
import com.netflix.cl.model.event.session.ProfileGuid
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.servicemgr.interface_.user.User
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.StringUtils
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import app.drm.msl.DataAgent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import app.platform.AgentContainer
import app.platform.AgentRegistry

class UserAccountManager(
    private val platformContext: PlatformClientContext,
    handler: Handler,
    private val agentRegistry: AgentContainer,
    override val coroutineContext: CoroutineContext
) : CoroutineScope {

    val context: Context = platformContext.appContext
    val pinStore: PinStore = PinStore(context)
    val sessionStore: SessionStore = SessionStore(context)
    /**
     * Read once at construction; getClientId returns this cached value rather than reading the
     * store again.
     */
    private val clientId: String = ProfileListStore.loadClientId(context)

    /**
     * Resolved on first access through the companion lookup, so the registry cast and map lookup
     * run then, not at construction.
     */
    val profileAgent: DataAgent by lazy {
        getProfileAgent(this)
    }

    var currentUser: User? = null
    /**
     * Null means the list has not been loaded yet; saveProfile uses that to decide whether to read
     * preferences.
     */
    var profiles: MutableList<UserProfile>? = null
    var currentProfile: UserProfile? = null
    /**
     * Set only by activateProfile and cleared only by logout; a pin-locked profile counts as
     * logged in only while this is true.
     */
    var profileUnlocked = false

    fun getPackageName(): String {
        return context.packageName
    }

    fun logout(reason: UserAgent.LogoutReason) {
        Log.debugFormatted(
            StringDecodingContinuation.decodeString(""),
            StringDecodingContinuation.decodeString(""),
            reason
        )
        // The stored guid is cleared while holding the session store's monitor, before the
        // in-memory fields are reset.
        synchronized(sessionStore) {
            sessionStore.updateProfileGuid(null)
        }
        currentProfile = null
        profiles = null
        currentUser = null
        profileUnlocked = false
        // Every reason except SHARED_SIGN_OUT writes a logout blob whose creation and
        // shared-sign-out times are the same timestamp, with this package as the writer;
        // SHARED_SIGN_OUT only logs.
        if (reason != UserAgent.LogoutReason.SHARED_SIGN_OUT) {
            Log.debug(
                StringDecodingContinuation.decodeString(""),
                StringDecodingContinuation.decodeString("")
            )
            (agentRegistry as AgentRegistry).ngpStoreApi.writeLogoutStore(
                NgpStoreApi.LogoutStoreBlob().apply {
                    val now = System.currentTimeMillis()
                    creationTimeInMs = now
                    sharedSignOutTime = now
                    writer = context.packageName
                }
            )
        } else {
            Log.debug(
                StringDecodingContinuation.decodeString(""),
                StringDecodingContinuation.decodeString("")
            )
        }
    }

    fun saveProfile(profile: UserProfile) {
        // Lazy load: a blank stored string or a null parse result both leave an empty ArrayList,
        // so profiles is non-null after this block.
        if (profiles == null) {
            val raw = ContextPrefs.getString(
                context,
                StringDecodingContinuation.decodeString(""),
                null
            )
            if (!StringUtils.isEmpty(raw)) {
                profiles = ProfileListStore.parseProfiles(raw)
            }
            if (profiles == null) {
                profiles = ArrayList()
            }
        }

        val list = profiles
            ?: throw IllegalArgumentException(
                StringDecodingContinuation.decodeString("")
            )

        // Linear scan by guid that stops at the first match. With [A, B, C] and guid B, index ends
        // at 1 and entry 1 is replaced; with guid D the scan runs out and D is appended, giving
        // four entries.
        var index = 0
        var found = false
        for (scanProfile in list) {
            if (StringUtils.equal(scanProfile.profileGuid, profile.profileGuid)) {
                found = true
                break
            }
            index++
        }

        profiles?.let {
            if (found) {
                it[index] = profile
            } else {
                it.add(profile)
            }
        }

        // The full list is persisted each time, whether the profile was replaced or appended.
        ProfileListStore.saveProfiles(context, profiles)
    }

    fun switchProfile(profile: UserProfile, profileGuid: String?) {
        sessionStore.updateProfileGuid(profileGuid)
        Log.debugFormatted(
            StringDecodingContinuation.decodeString(""),
            StringDecodingContinuation.decodeString(""),
            profileGuid
        )
        // saveProfile must run before activateProfile so the cached list is loaded and holds this
        // profile; otherwise activateProfile would find no match and clear currentProfile.
        saveProfile(profile)
        Log.debugFormatted(
            StringDecodingContinuation.decodeString(""),
            StringDecodingContinuation.decodeString(""),
            profile.primaryLanguage
        )
        ProfileIdRepository.getInstance(context).updateLanguage(profile.primaryLanguage)
        currentProfile = profile
        Log.debugFormatted(
            StringDecodingContinuation.decodeString(""),
            StringDecodingContinuation.decodeString(""),
            profile
        )
        // Activation uses the profile's own guid, while the session store above received the
        // profileGuid argument.
        activateProfile(profile.profileGuid, SyncMode.SWITCH)
    }

    fun activateProfile(profileGuid: String?, syncMode: SyncMode) {
        val list = profiles
        if (list != null) {
            for (profile in list) {
                if (profile.profileGuid == profileGuid) {
                    Log.debugFormatted(
                        StringDecodingContinuation.decodeString(""),
                        StringDecodingContinuation.decodeString(""),
                        profileGuid
                    )
                    currentProfile = profile

                    // SWITCH and UNLOCK always unlock, and RESTORE unlocks only a profile without
                    // a PIN lock. A RESTORE of a locked profile leaves profileUnlocked as it was
                    // rather than resetting it.
                    if (syncMode == SyncMode.SWITCH || (syncMode == SyncMode.RESTORE && !profile.isProfilePinLocked) || syncMode == SyncMode.UNLOCK) {
                        Log.debugFormatted(
                            StringDecodingContinuation.decodeString(""),
                            StringDecodingContinuation.decodeString(""),
                            syncMode
                        )
                        profileUnlocked = true
                        Logger.startSession(ProfileGuid(profileGuid))
                    } else {
                        Log.debugFormatted(
                            StringDecodingContinuation.decodeString(""),
                            StringDecodingContinuation.decodeString(""),
                            syncMode.name,
                            profileUnlocked
                        )
                    }

                    ProfileIdRepository.getInstance(context).updateLanguage(profile.primaryLanguage)
                    // The log tag depends on the mode and, for RESTORE, on whether the profile is
                    // pin-locked.
                    val tag = if (syncMode == SyncMode.RESTORE) {
                        Log.debug(
                            StringDecodingContinuation.decodeString(""),
                            StringDecodingContinuation.decodeString("")
                        )
                        if (profile.isProfilePinLocked) {
                            StringDecodingContinuation.decodeString("")
                        } else {
                            StringDecodingContinuation.decodeString("")
                        }
                    } else {
                        StringDecodingContinuation.decodeString("")
                    }
                    Log.debug(
                        tag,
                        StringDecodingContinuation.decodeString("")
                    )
                    // Returning on the first match means that if several entries share a guid, the
                    // earliest one becomes current.
                    return
                }
            }
        }

        // Reached when the list is null or has no entry with this guid: currentProfile is cleared,
        // but profileUnlocked keeps its previous value.
        val message = StringDecodingContinuation.decodeString("")
        currentProfile = null
        Log.error(
            StringDecodingContinuation.decodeString(""),
            message
        )
    }

    fun getClientId(): String = clientId

    fun getUserState(): UserAgent.UserState {
        // Example: a pin-locked profile that is not yet unlocked gives PROFILE_PENDING. Once it is
        // unlocked, and both gamer fields are non-null, it gives LOGGED_IN; if either field is
        // null it stays PROFILE_PENDING.
        val profile = currentProfile ?: return UserAgent.UserState.NO_PROFILE

        // A pin-locked profile counts only once it has been unlocked
        if (!profile.isProfilePinLocked || profileUnlocked) {
            val current = currentProfile
            if (current != null &&
                current.gamerProfileId != null &&
                current.gamerAccessToken != null
            ) {
                return UserAgent.UserState.LOGGED_IN
            }
        }

        return UserAgent.UserState.PROFILE_PENDING
    }

    fun isUserReady(): Boolean {
        // Requires LOGGED_IN and also that ProfileListStore judges the current profile complete.
        return getUserState() == UserAgent.UserState.LOGGED_IN &&
            ProfileListStore.isProfileComplete(currentProfile)
    }

    companion object {
        /**
         * Looks up the agent by key in the registry's map. The registry must be an AgentRegistry,
         * and a missing entry makes the non-null DataAgent cast throw.
         */
        fun getProfileAgent(manager: UserAccountManager): DataAgent {
            val agentMap = (manager.agentRegistry as AgentRegistry).agents
            return agentMap[StringDecodingContinuation.decodeString("")] as DataAgent
        }
    }
}
