// Stand-in for the Hawkins design system (icons, colour tokens, text styles, spacing): plain Compose forms of the members called.
package theming

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.netflix.hawkins.consumer.tokens.Token

/** A theme: the colour of each token. */
class HawkinsTheme(val colors: (Token.Color) -> Color = { Color(it.argb) })

val LocalHawkinsTheme = staticCompositionLocalOf { HawkinsTheme() }

object ColorTokenResolver {
    fun resolve(token: Token.Color): Color = Color(token.argb)

    fun resolve(theme: HawkinsTheme, token: Token.Color): Color = theme.colors(token)
}
