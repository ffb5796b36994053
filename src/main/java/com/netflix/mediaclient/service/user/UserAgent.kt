package com.netflix.mediaclient.service.user

import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.Agent
import com.netflix.mediaclient.service.msl.MSLUserCredentialRegistry
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery

/**
 * The platform's account agent: who is signed in, with which profile, and the sign-out requests of the
 * other parts of the SDK.
 */
interface UserAgent : Agent {
    val userState: UserState

    val currentProfile: UserProfile?

    val isUserLoggedIn: Boolean

    val graphQLRepository: GraphQLRepository

    fun getCurrentProfileGuid(): String?

    /** The MSL user credentials of the profile [profileGuid]: the messages for it are sent as that user. */
    fun getMSLUserCredentialRegistry(profileGuid: String?): MSLUserCredentialRegistry? =
        profileGuid?.let { MSLUserCredentialRegistry(it, null) }

    /** Whether the current profile is selected and unlocked (its PIN entered if it has one). */
    fun isCurrentProfileActivated(): Boolean

    /** Tells [listener] of sign-ins, sign-outs and profile changes. */
    fun addListener(listener: GameUserManager.UserListener?)

    fun requestNgpAccessLogout(reason: LogoutReason)

    /** Signs out because the MSL server ended the user's session. */
    fun requestMslLogout()

    fun onGamerAccessTokenRenewed(token: String?)

    /** Fetches the login configuration (or serves the cached one) and tells [callback] on the main thread. */
    fun getNgpLoginConfiguration(callback: NgpLoginConfigCallback)

    enum class UserState { NO_PROFILE, PROFILE_PENDING, LOGGED_IN }

    enum class LogoutReason { USER_REQUEST, SHARED_SIGN_OUT, AUTH_CHECK_FAILED, ERROR_SCREEN, MSL_LOGOUT, NO_USER }

    interface NgpLoginConfigCallback {
        fun onLoginConfigSuccess(response: NgpLoginConfigurationQuery.Data)

        fun onLoginConfigFail(res: Status)
    }

    data class ProfileSelectionResult(val status: Status, val profile: UserProfile?)
}
