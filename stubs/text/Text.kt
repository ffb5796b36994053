// Stand-in for the Hawkins design system (icons, colour tokens, text styles, spacing): plain Compose forms of the members called.
package text

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import com.netflix.hawkins.consumer.tokens.Token
import theme.resolveColor

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Token.Color = Token.Color.ItemForeground,
    style: TextStyle = TextStyle.Default,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
) = BasicText(text, modifier, style.copy(color = resolveColor(color)), overflow = overflow, softWrap = softWrap, maxLines = maxLines)
