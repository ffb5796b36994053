// Stand-in for the Hawkins design system (icons, colour tokens, text styles, spacing): plain Compose forms of the members called.
// The short packages (iconography, spacing, text, theme, typography) are the ones the callers import.
@file:JvmName("HawkinsComponents")
package iconography

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size
import com.netflix.hawkins.consumer.icons.HawkinsIcon
import com.netflix.hawkins.consumer.tokens.Token

enum class IconSize(val dp: Int) { Standard(24) }

@Composable
fun Icon(value: HawkinsIcon, contentDescription: String?, size: IconSize, color: Token.Color) {
    BasicText(value.glyph, Modifier.size(size.dp.dp), TextStyle(color = theme.resolveColor(color)))
}
