/*
 * Value holder for an achievements navigation action whose equality and hash depend only on id.
 */
package api.pinot.model

class NavigateToAchievementsAction(val id: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NavigateToAchievementsAction) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        // For id "a1" this yields OnPinotNavigateToAchievementsAction(id=a1).
        return "OnPinotNavigateToAchievementsAction(id=$id)"
    }
}
