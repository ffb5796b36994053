// Stand-in for the Hawkins design system (icons, colour tokens, text styles, spacing): plain Compose forms of the members called.
package com.netflix.hawkins.consumer.icons

/** An icon, drawn here as its first letter. */
enum class HawkinsIcon(val glyph: String) { Achievements("A"), Friends("F") }
