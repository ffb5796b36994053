// Stand-in for the Hawkins design system (icons, colour tokens, text styles, spacing): plain Compose forms of the members called.
package theme

import androidx.compose.ui.graphics.Color
import com.netflix.hawkins.consumer.tokens.Token

fun resolveColor(token: Token.Color): Color = Color(token.argb)
