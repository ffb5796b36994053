/*
 * Fills a string resource's ICU MessageFormat pattern with named arguments, so "{count} levels"
 * with "count" to "3" gives "3 levels".
 */
package strings

import android.content.Context
import android.icu.text.MessageFormat
import androidx.annotation.StringRes

/** Formats string resources with named arguments. */
object StringResourceFormatter {
    val stringFormatter = StringFormatter()

    class StringFormatter {
        // A repeated name keeps its last value.
        fun format(@StringRes id: Int, context: Context, vararg args: Pair<String, String>): String =
            MessageFormat.format(context.getString(id), mapOf(*args))
    }
}
