/*
 * Builds the SDK's account record from the server's account fields. One pass over the items feeds
 * the profile list, and a second pass over the same items feeds the table of pins.
 */
package mapper

import account.AccountData
import com.netflix.mediaclient.servicemgr.interface_.user.User
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import schema.AccountFields

/**
 * Maps the account the server returns to the SDK's [AccountData].
 */
object AccountDataMapper {
    fun map(fields: AccountFields): AccountData {
        // Profiles keep the order of the server's items.
        val profiles = fields.items.map { item ->
            val details = item.details()
            UserProfile(
                details.path, details.name, details.avatarUrl, details.language, details.pinLocked, details.handle,
                UserProfile.HandleConfiguration(details.handleRequired), details.gamerProfileId, details.gamerAccessToken
            )
        }
        // With no owner guid there is no current user. The active profile is the first one whose
        // guid matches, or null. Pins are keyed by path, items lacking a pin or a path are
        // skipped, and a repeated path keeps its last pin.
        return AccountData(
            accountGuid = fields.guid ?: "",
            currentUser = fields.ownerGuid?.let { User(it, fields.email) },
            profiles = profiles,
            activeProfile = profiles.firstOrNull { it.profileGuid == fields.activeProfile },
            pins = fields.items.mapNotNull { item -> item.details().let { d -> d.pin?.let { pin -> d.path?.to(pin) } } }.toMap(),
        )
    }
}
