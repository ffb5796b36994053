package types

/** How the account may play video. */
enum class PlaybackType { NONE, STREAMING }
