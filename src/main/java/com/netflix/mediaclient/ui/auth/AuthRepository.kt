/*
 * Declares suspending authentication operations alongside a flow of logged-in state, handing
 * callers Status values or result wrappers. FetchLoginConfigResult pairs a status with
 * configuration data that may be null.
 */
package com.netflix.mediaclient.ui.auth

import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.LoginParams
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.api.ProfilesResult
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery
import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    fun loggedInStatusFlow(): Flow<Boolean>
    suspend fun fetchLoginConfig(): FetchLoginConfigResult
    suspend fun login(loginParams: LoginParams): Status
    suspend fun refreshProfiles(): Status
    suspend fun getProfilesList(): ProfilesResult
    suspend fun selectProfile(profileGuid: String, pin: String): UserAgent.ProfileSelectionResult

    data class FetchLoginConfigResult(
        val status: Status,
        val config: NgpLoginConfigurationQuery.Data?
    ) {
        override fun toString() = "$toStringHeader$status$toStringConfigLabel$config)"

        companion object {
            /**
             * Decoded through RecaptchaManager's table, whose key step adds 49 rather than
             * LoginConfigResult's 94, so its first key is (3 + 3 + 49) % 63 = 55, not 37.
             */
            private val toStringConfigLabel: String = RecaptchaManager.decode("")
            private val toStringHeader: String = RecaptchaManager.decode("")
        }
    }
}
