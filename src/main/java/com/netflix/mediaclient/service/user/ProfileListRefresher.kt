/*
 * Refreshes the account's profile list from the GraphQL repository and reconciles the current
 * profile with it. On an OK status, refresh replaces the state holder's profile list and looks for
 * the profile whose GUID matches the session's current GUID. A matched profile receives any gamer
 * ID or access token it lacks from the previous current profile. With no match, the user's GUID is
 * activated and DefaultProfileTask is launched, or NoUserTask when no user is set. The list is
 * then saved through ProfileListStore, and the fetch result is returned unchanged in every case.
 */
package com.netflix.mediaclient.service.user

import app.auth.AccountResult
import app.auth.UserProfileFetcher
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.user.StringDecodingContinuation.Companion.decodeString
import kotlinx.coroutines.launch

class ProfileListRefresher internal constructor(
    private val holder: UserAgentHolder,
    private val clearOnFailure: Boolean
) {
    suspend fun refresh(): AccountResult {
        val packageName = holder.userAgent.getStateHolder().context.packageName
        Log.debug(logTagMain, packageName + packageSuffix)

        val fetchResult = UserProfileFetcher(holder.userAgent.graphQLRepository)
            .fetchUserAgent()

        if (fetchResult.status.statusCode == StatusCode.OK) {
            Log.debug(logTagMain, resultPrefix + fetchResult.accountData)

            val accountManager = holder.userAgent.getStateHolder()
            // This asserts that an OK status comes with account data; a null value here throws.
            val accountData = fetchResult.accountData!!
            val profiles = accountData.profiles

            if (profiles != null) {
                // A mutable copy of the list is stored, but it holds the same profile objects that
                // are patched below.
                accountManager.profiles = profiles.toMutableList()

                Log.debugFormatted(logTag, currentGuidMessage, accountManager.sessionStore.currentProfileGuid)

                var matched = false
                for (profile in profiles) {
                    // A profile with a null GUID never matches, even when the session's current
                    // GUID is also null.
                    if (profile.getProfileGuid() != null &&
                        profile.getProfileGuid() == accountManager.sessionStore.currentProfileGuid
                    ) {
                        Log.debugFormatted(logTag, profileMatchedMessage, profile)

                        // The gamer ID and token are read from the profile that was current before
                        // this refresh, because the fetched profile may lack them.
                        val previousProfile = accountManager.currentProfile
                        val previousGamerId = previousProfile?.getGamerProfileId()
                        val previousGamerToken = accountManager.currentProfile
                            ?.getGamerAccessToken()

                        if (profile.getGamerProfileId() != null) {
                            Log.debugFormatted(
                                logTag,
                                gamerIdPresentMessage,
                                profile.getGamerProfileId()
                            )
                        } else {
                            Log.debugFormatted(
                                logTag,
                                gamerIdMissingMessage,
                                previousGamerId
                            )
                            // The fetched profile keeps the old gamer ID: if the old profile had
                            // ID X and the fetched one has null, the new current profile gets X.
                            // If the old ID was also null, the value stays null.
                            profile.setGamerProfileId(previousGamerId)
                        }

                        // Access tokens are not written to the log
                        if (profile.getGamerAccessToken() != null) {
                            Log.debugFormatted(
                                logTag,
                                accessTokenPresentMessage,
                                REDACTED_TOKEN
                            )
                        } else {
                            Log.debugFormatted(
                                logTag,
                                gamerTokenMissingMessage,
                                previousGamerToken?.let { REDACTED_TOKEN }
                            )
                            profile.setGamerAccessToken(previousGamerToken)
                        }

                        // The loop breaks at the first match, so with duplicate GUIDs only the
                        // earliest profile in the list becomes current.
                        accountManager.currentProfile = profile
                        matched = true
                        break
                    }
                }

                if (!matched) {
                    val currentUser = accountManager.currentUser
                    if (currentUser == null) {
                        Log.warn(logTag, noUserMessage)
                        // The task is launched on the state holder's scope, so refresh returns
                        // without waiting for it.
                        accountManager.launch {
                            NoUserTask(accountManager).run()
                        }
                    } else {
                        Log.warnFormatted(
                            logTag,
                            currentProfileMessage,
                            accountManager.currentProfile
                        )
                        Log.debugFormatted(logTag, userGuidMessage, currentUser.getUserGuid())

                        // With no matching profile, the user's GUID becomes the profile GUID and
                        // is activated in USER_DEFAULT mode before DefaultProfileTask runs
                        // asynchronously.
                        accountManager.sessionStore.updateProfileGuid(currentUser.getUserGuid())
                        Log.debugFormatted(
                            logTag,
                            selectedGuidMessage,
                            accountManager.sessionStore.currentProfileGuid
                        )

                        accountManager.activateProfile(accountManager.sessionStore.currentProfileGuid, SyncMode.USER_DEFAULT)
                        Log.debug(logTag, profileSwitchMessage)

                        accountManager.launch {
                            DefaultProfileTask(accountManager).run()
                        }
                    }
                }

                // The list is saved whether or not a profile matched, so carried-over gamer IDs
                // and tokens on the patched objects are saved too.
                ProfileListStore.saveProfiles(accountManager.context, accountManager.profiles)
            } else {
                Log.error(logTag, nullProfileListMessage)
            }

            Log.debugFormatted(logTagMain, logCountMessage, packageName)
        } else {
            Log.errorFormatted(logTagMain, loadFailedMessage, packageName)
            // A failed fetch clears anything only when clearOnFailure is false. A PIN-locked
            // current profile is kept, while an absent or unlocked one is passed to clearProfile.
            if (!clearOnFailure) {
                val accountManager = holder.userAgent.getStateHolder()
                val currentProfile = accountManager.currentProfile
                val shouldClear = currentProfile == null || !currentProfile.isProfilePinLocked()
                if (shouldClear) {
                    ProfileListStore.clearProfile(accountManager.currentProfile)
                }
            }
        }

        return fetchResult
    }

    companion object {
        /**
         * This fixed mask is logged in place of real token values.
         */
        private const val REDACTED_TOKEN = "***"

        private val logCountMessage = decodeString("")
        private val accessTokenPresentMessage = decodeString("")
        private val logTag = decodeString("")
        private val noUserMessage = decodeString("")
        private val logTagMain = decodeString("")
        private val nullProfileListMessage = decodeString("")
        private val profileSwitchMessage = decodeString("")
        private val loadFailedMessage = decodeString("")
        private val gamerIdPresentMessage = decodeString("")
        private val gamerTokenMissingMessage = decodeString("")
        private val currentProfileMessage = decodeString("")
        private val profileMatchedMessage = decodeString("")
        private val selectedGuidMessage = decodeString("")
        private val packageSuffix = decodeString("")
        private val gamerIdMissingMessage = decodeString("")
        private val currentGuidMessage = decodeString("")
        private val userGuidMessage = decodeString("")
        private val resultPrefix = decodeString("")
    }
}
