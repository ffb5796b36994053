package com.netflix.games.player.access

/** The corner of the game's screen where the menu button is shown. */
enum class Location {
    TopLeft,
    TopRight,
    BottomLeft,
    BottomRight,
}
