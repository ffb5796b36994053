package gameaccess

/** What the player access check found. */
class AccessResult(val status: AccessStatus) {
    override fun toString() = "AccessResult($status)"
}
