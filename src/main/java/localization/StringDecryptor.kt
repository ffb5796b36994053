package localization

import android.content.Context
import android.icu.text.MessageFormat
import androidx.annotation.StringRes

/** Formats the SDK's strings that take named arguments ({name} in the text). */
object StringDecryptor {
    val formatter = Formatter()

    class Formatter {
        fun format(@StringRes resId: Int, context: Context, vararg args: Pair<String, String?>): String =
            MessageFormat(context.getString(resId)).format(args.toMap())
    }
}
