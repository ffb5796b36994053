package schema

import org.json.JSONObject

/**
 * The account as sign-in, login and the profile query return it: its id, its owner, the profile the
 * server has active and one item per profile. A profile's `path` is its guid.
 */
class AccountFields(json: JSONObject) {
    val guid: String? = json.str("guid")
    val ownerGuid: String? = json.str("ownerGuid")
    val email: String? = json.str("email")
    val activeProfile: String? = json.str("activeProfile")
    val items: List<Item> = json.optJSONArray("profiles")?.let { array ->
        (0 until array.length()).map { Item(ProfileDetails(array.getJSONObject(it))) }
    } ?: emptyList()

    class Item(private val details: ProfileDetails) {
        fun details() = details
    }

    class ProfileDetails(json: JSONObject) {
        val path: String? = json.str("path")
        val name: String? = json.str("name")
        val avatarUrl: String? = json.str("avatarUrl")
        val language: String? = json.str("language")
        val pinLocked: Boolean = json.optBoolean("pinLocked")
        val pin: String? = json.str("pin")
        val handle: String? = json.str("handle")
        val handleRequired: Boolean = json.optBoolean("handleRequired")
        val gamerProfileId: String? = json.str("gamerProfileId")
        val gamerAccessToken: String? = json.str("gamerAccessToken")
    }

    override fun toString() = "AccountFields(guid=$guid, profiles=${items.size})"

    companion object {
        /** The selection of the fields read here, for a document's `account { ... }`. */
        const val SELECTION = "{ guid ownerGuid email activeProfile profiles { path name avatarUrl language pinLocked pin " +
            "handle handleRequired gamerProfileId gamerAccessToken } }"
    }
}
