/*
 * Appends a boolean and a suffix to a shared builder and returns its text.
 */
package app.crashreporting;

public abstract class StringAppender {
    /**
     * The builder is changed in place, and all of its content is returned; for example "x", true
     * and ';' give "xtrue;".
     */
    public static String append(StringBuilder sb, boolean value, char suffix) {
        return sb.append(value).append(suffix).toString();
    }
}
