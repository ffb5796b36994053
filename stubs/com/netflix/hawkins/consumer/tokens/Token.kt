// Stand-in for the Hawkins design system (icons, colour tokens, text styles, spacing): plain Compose forms of the members called.
package com.netflix.hawkins.consumer.tokens

/** Design tokens; a colour token carries its ARGB value. */
sealed interface Token {
    enum class Color(val argb: Long) : Token {
        ItemForeground(0xFFFFFFFF), ItemBackground(0xFF2F2F2F), OverlayBase(0xFF141414), OverlayScrim(0xFF000000)
    }
}
