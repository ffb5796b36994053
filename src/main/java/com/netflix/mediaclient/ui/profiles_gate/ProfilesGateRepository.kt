package com.netflix.mediaclient.ui.profiles_gate

import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.api.ProfilesResult

/** The account's profiles as the profiles gate reads and changes them. */
interface ProfilesGateRepository {
    suspend fun getProfilesList(): ProfilesResult

    suspend fun logout(): Status

    suspend fun refreshProfiles(): Status

    suspend fun selectProfile(profileGuid: String, pin: String): UserAgent.ProfileSelectionResult
}
