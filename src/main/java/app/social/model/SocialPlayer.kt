/*
 * Describes a player in the social layer with identity, presence, relationship and block fields.
 * The secondary constructor takes only evidences and relationship and fills the rest with fixed
 * values and Away status.
 */
package app.social.model

import relationships.SocialRelationship

data class SocialPlayer(
    val id: String,
    val handle: String?,
    val avatarUrl: String?,
    val status: PresenceStatus,
    val socialEvidences: List<SocialEvidence>,
    val socialRelationship: SocialRelationship,
    val presenceAppTitle: String?,
    val presenceAppId: Int?,
    val blockedTimestamp: Long?
) {
    /**
     * Leaves the presence app title, presence app id and blocked timestamp null.
     */
    constructor(
        socialEvidences: List<SocialEvidence>,
        socialRelationship: SocialRelationship
    ) : this(
        id = "1",
        handle = "name",
        avatarUrl = "handle",
        status = PresenceStatus.Away,
        socialEvidences = socialEvidences,
        socialRelationship = socialRelationship,
        presenceAppTitle = null,
        presenceAppId = null,
        blockedTimestamp = null
    )
}
