// Stand-in for the Hawkins design system (icons, colour tokens, text styles, spacing): plain Compose forms of the members called.
package spacing

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun Gap(size: Dp, modifier: Modifier) = Spacer(modifier.size(size))
