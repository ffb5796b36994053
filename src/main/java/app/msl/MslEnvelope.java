/*
 * Value object holding a response's key, headers, status code and body bytes. Equality and hashing
 * compare the body by content, and the text helpers use static strings assigned when the class
 * loads.
 */
package app.msl;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

public final class MslEnvelope {
    public final String key;
    public final Map headers;
    public final int statusCode;
    public final byte[] data;

    public MslEnvelope(String key, Map headers, int statusCode, byte[] data) {
        this.key = key;
        this.headers = headers;
        this.statusCode = statusCode;
        this.data = data;
    }

    /**
     * Decodes the body with the charset named by charsetName, which the static block assigns
     * before first use.
     */
    public final String asString() {
        return new String(this.data, Charset.forName(charsetName));
    }

    /**
     * Two envelopes are equal when the status, the key and headers (compared null-safely) and the
     * body bytes by content all match. Two different arrays with the same bytes count as equal.
     */
    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;

        if (!(other instanceof MslEnvelope)) return false;

        MslEnvelope that = (MslEnvelope) other;
        if (this.statusCode != that.statusCode) return false;

        if (this.key == null) {
            if (that.key != null) return false;
        } else if (!this.key.equals(that.key)) return false;

        if (this.headers == null) {
            if (that.headers != null) return false;
        } else if (!this.headers.equals(that.headers)) return false;

        if (!Arrays.equals(this.data, that.data)) return false;

        return true;
    }

    /**
     * Uses 59 as the multiplier and 43 for null fields. With status 200 and all else null: 259,
     * then 15324, then 904159, then times 59 gives 53345381, and adding 0 for the null array keeps
     * 53345381.
     */
    @Override
    public final int hashCode() {
        int result = 59 + statusCode;
        int keyHash = (key == null) ? 43 : key.hashCode();
        result = result * 59 + keyHash;
        int headersHash = (headers == null) ? 43 : headers.hashCode();
        result = result * 59 + headersHash;
        result *= 59;
        result += Arrays.hashCode(data);
        return result;
    }

    /**
     * The body prints as an element list through Arrays.toString, not as decoded text.
     */
    @Override
    public final String toString() {
        return new StringBuilder(headerPrefix)
            .append(this.key).append(headerSeparator)
            .append(this.headers).append(mapSeparator)
            .append(this.statusCode).append(tailSeparator)
            .append(Arrays.toString(this.data)).append("")
            .toString();
    }

    static String charsetName;
    static String headerSeparator;
    static String tailSeparator;
    static String mapSeparator;
    static String headerPrefix;

    /**
     * With clear true, the false pass runs first and then the fields are assigned again with the
     * same calls.
     */
    public static void initStrings(boolean clear) {
        if (clear) {
            initStrings(false);
        }
        charsetName = ClientBuilder.decrypt("");
        headerSeparator = ClientBuilder.decrypt("");
        tailSeparator = ClientBuilder.decrypt("");
        mapSeparator = ClientBuilder.decrypt("");
        headerPrefix = ClientBuilder.decrypt("");
    }

    static {
        initStrings(false);
    }
}
