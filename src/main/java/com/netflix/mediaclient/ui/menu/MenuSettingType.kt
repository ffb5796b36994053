package com.netflix.mediaclient.ui.menu

/**
 * Which page the games menu opens on. [path] names the discovery page the server sends for it.
 */
enum class MenuSettingType(val path: String) {
    DISCOVERY("menu"),
    DISCOVERY_HOME_PRE_PLAY("home-pre-play"),
    DISCOVERY_HOME_POST_PLAY("home-post-play"),
    DISCOVERY_PROFILE_GATE_PRE_PLAY("profile-gate-pre-play"),
}
