package com.netflix.mediaclient.service.user

import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.Agent
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.auth.`SdkAuthRepository$_isLoggedInFlow$2$1$gameUserManagerCallback$1`
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery.Data

interface GameUserManager : Agent {

    abstract class UserListenerAdapter : UserListener {
        /**
         * For convenience. No-op implementation.
         */
        override fun onLoginComplete(status: Status, profileId: String?, name: String?) {}

        open fun onLoginConfigResponse(status: Status, response: Data?) {}

        /**
         * For convenience. No-op implementation.
         */
        override fun onLogoutComplete(status: Status, message: String?) {}

        /**
         * For convenience. No-op implementation.
         */
        override fun onProfileChangeComplete(status: Status, userId: String?, name: String?, localizedMessage: String?) {}

        open fun onRefreshProfilesComplete(status: Status) {}

        companion object {
            // Decodes the obfuscated string constants.
            @JvmStatic
            fun initStrings(twice: Boolean) {
                if (twice) {
                    initStrings(false)
                }
                nullCheckMessage = StringDecodingContinuation.decodeString("")
            }

            internal lateinit var nullCheckMessage: String

            init {
                initStrings(false)
            }
        }
    }

    interface UserListener {
        /**
         * Invoked on completion of user login operation.
         */
        fun onLoginComplete(status: Status, profileId: String?, name: String?)

        /**
         * Invoked on completion of user logout operation.
         */
        fun onLogoutComplete(status: Status, message: String?)

        /**
         * Invoked on completion of user profile change operation.
         */
        fun onProfileChangeComplete(status: Status, userId: String?, name: String?, localizedMessage: String?)
    }

    fun setCallback(callback: `SdkAuthRepository$_isLoggedInFlow$2$1$gameUserManagerCallback$1`)

    fun addListener(listener: UserListener?)

    fun getAllProfiles(): Array<UserProfile>?

    fun getCurrentProfile(): UserProfile?

    suspend fun selectProfile(
        userId: String?,
        pin: String
    ): Any?

    suspend fun loginUser(
        params: LoginParams?
    ): Any?

    suspend fun refreshProfiles(): Any?

    suspend fun logoutUser(): Any?

    suspend fun fetchLoginConfig() : Any?
}
