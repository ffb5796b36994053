package automation

/** The keys under which game-play events are kept for test automation. */
enum class AutomationKey(private val key: String) {
    GAME_PLAY_EVENT_START("game_play_event_start"),
    GAME_PLAY_EVENT_STOP("game_play_event_stop"),
    GAME_PLAY_EVENT_HEARTBEAT("game_play_event_heartbeat");

    fun key(): String = key
}
