package com.netflix.mediaclient.ui.menu

/**
 * Which page the games menu opens on.
 */
enum class MenuSettingType {
    DISCOVERY,
}
