package com.netflix.mediaclient.service.user

import account.AccountData
import android.os.Handler
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.StringUtils
import com.netflix.msl.MslException
import java.util.Objects
import java.util.stream.Collectors
import app.drm.msl.DataAgent
import app.drm.msl.MslKeyExchangeAgent
import app.status.ErrorStatus
import app.status.StatusCodes

abstract class UserProfileSyncer(
    handler: Handler,
    serviceManager: ServiceManager,
    profileStorage: DataAgent
) : UserServiceBase(handler, serviceManager, profileStorage) {

    suspend fun syncUserState(accountData: AccountData): Any {
        Log.debug(
            u0_2.jJn(""),
            currentUserId + u0_2.jJn("") + accountData
        )
        val context = serviceManager.context
        val newGuid = accountData.accountGuid
        val storedGuid = ContextPrefs.getString(context, u0_2.jJn(""), null)
        val guidChanged: Boolean
        if (storedGuid == null) {
            Log.infoFormatted(u0_2.jJn(""), u0_2.jJn(""), newGuid)
            ContextPrefs.putString(context, u0_2.jJn(""), newGuid)
            guidChanged = false
        } else if (storedGuid != newGuid) {
            Log.info(u0_2.jJn(""), u0_2.jJn(""))
            ContextPrefs.putString(context, u0_2.jJn(""), newGuid)
            guidChanged = true
        } else {
            Log.info(u0_2.jJn(""), u0_2.jJn(""))
            guidChanged = false
        }
        serviceManager.pendingDataDelete = guidChanged

        val profileList = accountData.profiles
        if (profileList == null) {
            Log.error(u0_2.jJn(""), u0_2.jJn(""))
        } else {
            profileState.profiles = profileList.toMutableList()
            Log.debugFormatted(u0_2.jJn(""),
                    u0_2.jJn(""),
                    profileState.sessionStore.profileGuid)
            Log.debug(u0_2.jJn(""), u0_2.jJn(""))
            ProfileListStore.save(profileState.context, profileState.profiles)
        }

        val currentUser = accountData.currentUser
        if (currentUser == null) {
            Log.error(
                u0_2.jJn(""),
                u0_2.jJn("")
            )
        } else {
            profileState.currentUser = currentUser
            val currentUserContext = profileState.context
            val currentUserJson = currentUser.toString()
            if (Log.enabled) {
                Log.debug(u0_2.jJn(""), u0_2.jJn("") + currentUserJson)
            }
            ContextPrefs.putString(currentUserContext, u0_2.jJn(""), currentUserJson)
        }

        val mslProfile = accountData.activeProfile
        if (mslProfile == null) {
            Log.error(
                u0_2.jJn(""),
                u0_2.jJn("")
            )
            return StatusCodes.NO_PROFILE
        }

        try {
            val sessionGuid = serviceManager.stateHolder.sessionStore.profileGuid
            if (StringUtils.isEmpty(sessionGuid) || u0_2.jJn("") == sessionGuid) {
                Log.debug(
                    u0_2.jJn(""),
                    currentUserId + u0_2.jJn("")
                )
                saveProfileIds(accountData.profiles)
                Log.debug(
                    u0_2.jJn(""),
                    currentUserId + u0_2.jJn("") + sessionGuid
                )
                Log.debug(
                    u0_2.jJn(""),
                    currentUserId + u0_2.jJn("") + mslProfile.profileGuid
                )
                val mslAgent = profileStorage as MslKeyExchangeAgent
                val currentUserProfileGuid = mslProfile.profileGuid
                mslAgent.rekeyEntry(currentUserProfileGuid)
                profileState.sessionStore.updateProfileGuid(mslProfile.profileGuid)
                Log.debug(
                    u0_2.jJn(""),
                    currentUserId + u0_2.jJn("") + profileState.sessionStore.profileGuid
                )
                remoteFetcher.readSsoStoreOnIo()
                val sessionStoreGuid = profileState.sessionStore.profileGuid
                profileState.activateProfile(sessionStoreGuid, SyncMode.ACCOUNT_SYNC)
                return StatusCodes.OK
            }
            // Another profile is already active in this session.
            Log.warn(
                u0_2.jJn(""),
                u0_2.jJn("") + sessionGuid + u0_2.jJn("")
            )
            return StatusCodes.OK
        } catch (exception: MslException) {
            Log.logFormattedError(
                u0_2.jJn(""),
                exception,
                currentUserId + u0_2.jJn("")
            )
            return ErrorStatus(StatusCode.MSL_ERROR)
        }
    }

    fun saveProfileIds(profiles: ArrayList<String>?) {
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
