package app.social.model

/** A player's presence shown in the social screens. */
enum class PresenceStatus { Online, Playing, Away, Offline }

/** Why a player is suggested (mutual friends, same game ...). */
data class SocialEvidence(val type: String)
