/*
 * Declares the user-session agent: profile lookup, plus suspend operations for login, profile
 * selection, profile refresh, logout and login-configuration fetch, most of which return a Status.
 * Results can also be delivered through UserListener callbacks registered with addListener, or
 * through a UserListenerAdapter passed to setCallback. The adapter is the only one of these types
 * that declares the login-config and refresh-profiles events.
 */
package com.netflix.mediaclient.service.user

import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.Agent
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery.Data

interface GameUserManager : Agent {

    /**
     * Gives every UserListener method an empty body, so a subclass overrides only the events it
     * handles. It also adds two open events that plain UserListener implementations cannot
     * receive.
     */
    abstract class UserListenerAdapter : UserListener {
        /**
         * For convenience. No-op implementation.
         */
        override fun onLoginComplete(status: Status, profileId: String?, name: String?) {}

        /**
         * Receives the status and the optional login configuration query Data. By default nothing
         * happens.
         */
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
                // With true, the method calls itself once with false, so the assignment below runs
                // twice. With false, it runs once.
                if (twice) {
                    initStrings(false)
                }
                nullCheckMessage = StringDecodingContinuation.decodeString("")
            }

            /**
             * Reading this before initStrings has assigned it throws
             * UninitializedPropertyAccessException.
             */
            internal lateinit var nullCheckMessage: String

            /**
             * Runs when the companion is first loaded, so the field is set before any read through
             * the companion.
             */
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

    /**
     * Takes the adapter type rather than UserListener, so this callback can also get the two
     * adapter-only events.
     */
    fun setCallback(callback: UserListenerAdapter)

    fun addListener(listener: UserListener?)

    val allProfiles: Array<UserProfile>?

    val currentProfile: UserProfile?

    suspend fun selectProfile(
        userId: String?,
        pin: String?
    ): UserAgent.ProfileSelectionResult

    suspend fun loginUser(
        params: LoginParams?
    ): Status

    suspend fun refreshProfiles(): Status

    suspend fun logoutUser(): Status

    suspend fun fetchLoginConfig(): Status
}
