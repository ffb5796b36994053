/*
 * Synchronises the locally stored user state with account data received for a sign-in or refresh.
 * syncUserState first compares the stored account guid with the incoming one and sets
 * userAgent.pendingDataDelete. It then persists the profile list, pins and current user. Only when
 * the session has no profile guid yet does it key every profile through the MslKeyExchangeAgent,
 * record the active profile in the session store and activate it. The shared state lives in
 * accountManager and the prefs behind ContextPrefs.
 */
package com.netflix.mediaclient.service.user

import account.AccountData
import android.os.Handler
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.StringUtils
import com.netflix.msl.MslException
import java.util.Objects
import java.util.stream.Collectors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.drm.msl.DataAgent
import app.drm.msl.MslKeyExchangeAgent
import app.status.ErrorStatus
import app.status.StatusCodes

abstract class UserProfileSyncer(
    handler: Handler,
    userAgent: UserAgentImpl,
    dataAgent: DataAgent
) : UserServiceBase(handler, userAgent, dataAgent) {

    /**
     * Returns NO_PROFILE when the data has no active profile and MSL_ERROR when an MslException
     * escapes the key exchange; every other path returns OK. The earlier persistence steps are not
     * rolled back on either failure.
     */
    suspend fun syncUserState(accountData: AccountData): Status {
        Log.debug(
            StringDecodingContinuation.decodeString(""),
            packageName + StringDecodingContinuation.decodeString("") + accountData
        )
        val context = userAgent.context
        val newGuid = accountData.accountGuid
        val storedGuid = ContextPrefs.getString(context, StringDecodingContinuation.decodeString(""), null)
        // Worked cases: no stored guid stores the new one and gives false; stored "a" with new "b"
        // overwrites it and gives true; stored "a" with new "a" writes nothing and gives false.
        val guidChanged: Boolean
        if (storedGuid == null) {
            Log.infoFormatted(StringDecodingContinuation.decodeString(""), StringDecodingContinuation.decodeString(""), newGuid)
            ContextPrefs.putString(context, StringDecodingContinuation.decodeString(""), newGuid)
            guidChanged = false
        } else if (storedGuid != newGuid) {
            Log.info(StringDecodingContinuation.decodeString(""), StringDecodingContinuation.decodeString(""))
            ContextPrefs.putString(context, StringDecodingContinuation.decodeString(""), newGuid)
            guidChanged = true
        } else {
            Log.info(StringDecodingContinuation.decodeString(""), StringDecodingContinuation.decodeString(""))
            guidChanged = false
        }
        // Assigned on every call, so a later sync with the same account guid resets the flag to
        // false.
        userAgent.pendingDataDelete = guidChanged

        val profileList = accountData.profiles
        // With no profile list, the pin store and the saved profile list are left untouched, and
        // the per-profile sends below are skipped.
        if (profileList == null) {
            Log.error(StringDecodingContinuation.decodeString(""), StringDecodingContinuation.decodeString(""))
        } else {
            // The profiles are copied into a mutable list before they are persisted through
            // ProfileListStore.
            accountManager.profiles = profileList.toMutableList()
            accountManager.pinStore.save(accountData.pins)
            Log.debugFormatted(StringDecodingContinuation.decodeString(""),
                    StringDecodingContinuation.decodeString(""),
                    accountManager.sessionStore.profileGuid)
            Log.debug(StringDecodingContinuation.decodeString(""), StringDecodingContinuation.decodeString(""))
            ProfileListStore.saveProfiles(accountManager.context, accountManager.profiles)
        }

        val currentUser = accountData.currentUser
        if (currentUser == null) {
            Log.error(
                StringDecodingContinuation.decodeString(""),
                StringDecodingContinuation.decodeString("")
            )
        } else {
            accountManager.currentUser = currentUser
            val currentUserContext = accountManager.context
            val currentUserJson = currentUser.toString()
            // The JSON string is built even when logging is off, because it is also written to
            // prefs below.
            if (Log.enabled) {
                Log.debug(StringDecodingContinuation.decodeString(""), StringDecodingContinuation.decodeString("") + currentUserJson)
            }
            ContextPrefs.putString(currentUserContext, StringDecodingContinuation.decodeString(""), currentUserJson)
        }

        val mslProfile = accountData.activeProfile
        if (mslProfile == null) {
            Log.error(
                StringDecodingContinuation.decodeString(""),
                StringDecodingContinuation.decodeString("")
            )
            // This early return happens after the account guid, profiles and current user are
            // already saved.
            return StatusCodes.NO_PROFILE
        }

        try {
            val sessionGuid = userAgent.getStateHolder().sessionStore.profileGuid
            // The key exchange runs only when the session profile guid is empty or equals one
            // fixed value; any other guid skips it.
            if (StringUtils.isEmpty(sessionGuid) || StringDecodingContinuation.decodeString("") == sessionGuid) {
                Log.debug(
                    StringDecodingContinuation.decodeString(""),
                    packageName + StringDecodingContinuation.decodeString("")
                )
                saveProfileIds(accountData.profiles)
                Log.debug(
                    StringDecodingContinuation.decodeString(""),
                    packageName + StringDecodingContinuation.decodeString("") + sessionGuid
                )
                Log.debug(
                    StringDecodingContinuation.decodeString(""),
                    packageName + StringDecodingContinuation.decodeString("") + mslProfile.profileGuid
                )
                // This requires dataAgent to be an MslKeyExchangeAgent; the catch below handles
                // only MslException.
                val mslAgent = dataAgent as MslKeyExchangeAgent
                val currentUserProfileGuid = mslProfile.profileGuid
                mslAgent.rekeyEntry(currentUserProfileGuid)
                // Each profile of the account gets its own credentials: a message sent as it.
                withContext(Dispatchers.IO) { profileList?.forEach { mslAgent.sendRequest(it.profileGuid, null, true) } }
                // This must precede activateProfile, which reads the guid back from sessionStore
                // rather than taking mslProfile directly.
                accountManager.sessionStore.updateProfileGuid(mslProfile.profileGuid)
                Log.debug(
                    StringDecodingContinuation.decodeString(""),
                    packageName + StringDecodingContinuation.decodeString("") + accountManager.sessionStore.profileGuid
                )
                ssoTokenRefresher.readSsoStoreOnIo()
                val sessionStoreGuid = accountManager.sessionStore.profileGuid
                accountManager.activateProfile(sessionStoreGuid, SyncMode.ACCOUNT_SYNC)
                return StatusCodes.OK
            }
            // Another profile is already active in this session.
            Log.warn(
                StringDecodingContinuation.decodeString(""),
                StringDecodingContinuation.decodeString("") + sessionGuid + StringDecodingContinuation.decodeString("")
            )
            // The already-active profile is kept: no rekey, no sends and no activation.
            return StatusCodes.OK
        } catch (exception: MslException) {
            Log.logFormattedError(
                StringDecodingContinuation.decodeString(""),
                exception,
                packageName + StringDecodingContinuation.decodeString("")
            )
            return ErrorStatus(StatusCode.MSL_ERROR)
        }
    }

    /**
     * A null list returns without touching the repository. Null guids are dropped and duplicates
     * collapse, so guids "a", "a", "b" save as {"a", "b"}. An empty list saves an empty set.
     */
    fun saveProfileIds(profiles: List<UserProfile>?) {
        val profileList = profiles ?: return
        val guids = profileList
            .stream()
            .map(ProfileGuidExtractor)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet())
        ProfileIdRepository.getInstance(appContext).saveProfileGuids(guids as MutableSet<String>)
    }

    companion object
}
