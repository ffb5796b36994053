package relationships

/** How a social player relates to the current profile. */
data class SocialRelationship(val type: Type) {
    enum class Type { FRIEND, INCOMING_REQUEST, OUTGOING_REQUEST, BLOCKED, NONE }
}
