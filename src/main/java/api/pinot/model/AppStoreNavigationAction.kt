/*
 * Value holder for an app store navigation action, compared by id and packageName.
 */
package api.pinot.model

class AppStoreNavigationAction(val id: String, val packageName: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppStoreNavigationAction) return false

        if (id != other.id) return false
        if (packageName != other.packageName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Combines the hashes with the usual 31 multiplier; a null packageName adds 0, which
        // matches equals treating two nulls as equal.
        result = 31 * result + (packageName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OnPinotNavigateToAppStoreAction(id=$id, packageName=$packageName)"
    }
}
