package localization

import android.content.Context
import android.icu.text.MessageFormat
import androidx.annotation.StringRes

/** Formats the SDK's strings that take arguments ({0}, {1}… in the text), given as key-value pairs. */
object MessageFormatter {
    val formatter = Formatter()

    class Formatter {
        fun format(@StringRes resId: Int, context: Context, vararg args: Pair<String, String?>): String =
            MessageFormat(context.getString(resId)).format(args.toMap())
    }
}
