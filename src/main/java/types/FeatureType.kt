package types

/** A feature the server's configuration can turn on for the account. */
enum class FeatureType { SOCIAL }
