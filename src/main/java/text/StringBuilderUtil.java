package text;

/**
 * Text helpers of the builders' toString.
 */
public final class StringBuilderUtil {
    private StringBuilderUtil() {
    }

    public static String appendAndToString(StringBuilder builder, int value, char end) {
        return builder.append(value).append(end).toString();
    }
}
