// Stand-in for the Hawkins design system (icons, colour tokens, text styles, spacing): plain Compose forms of the members called.
package typography

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

object TextStyles {
    val Label = TextStyle(fontSize = 16.sp)
    val Caption = TextStyle(fontSize = 12.sp)
}
