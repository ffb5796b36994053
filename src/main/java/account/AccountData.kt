package account

import com.netflix.mediaclient.servicemgr.interface_.user.User
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile

/**
 * The signed-in account as the server returns it: its id, the account holder, its profiles and the
 * profile the server considers active, and the PINs of its pin-locked profiles by profile guid.
 */
data class AccountData(
    val accountGuid: String,
    val currentUser: User?,
    val profiles: List<UserProfile>?,
    val activeProfile: UserProfile?,
    val pins: Map<String, String> = emptyMap(),
)
