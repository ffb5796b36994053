package model

/** The account's privacy choices. */
data class PrivacyConfig(
    val showAddSprofile: Boolean?,
    val dai: Boolean?,
    val handheldShare: Boolean?,
    val analytics: List<String>?,
)
