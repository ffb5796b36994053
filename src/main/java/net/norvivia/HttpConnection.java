/*
 * Wraps an HttpURLConnection for one URL. The constructor sets chunked streaming, five-second
 * connect and read timeouts, output enabled, and any given headers. The response is read lazily
 * through HttpResponseInputStream, which connects on first read and stores the stream back into
 * responseStream. The class also holds a string helper with its own key table, which other classes
 * in this package call.
 */
package net.norvivia;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import transport.Connection;

public final class HttpConnection implements Connection {
    public static char[] xorKey;
    public final HttpURLConnection connection;
    public InputStream responseStream;
    public final Object tag;
    public final String url;

    public HttpConnection(String url, Map headers, Object tag) throws IOException {
        this.url = url;
        this.tag = tag;
        this.connection = (HttpURLConnection) new URL(url).openConnection();
        // Chunks of 1024 bytes let a request body of unknown length be sent without buffering it.
        // HttpURLConnection requires this to be set before the connection is made.
        this.connection.setChunkedStreamingMode(1024);
        this.connection.setConnectTimeout(5000);
        this.connection.setReadTimeout(5000);
        this.connection.setDoOutput(true);
        if (headers != null) {
            // Keys and values must be Strings; any other type fails the casts with
            // ClassCastException.
            for (Map.Entry next : (Set<Map.Entry>) headers.entrySet()) {
                this.connection.addRequestProperty((String) next.getKey(), (String) next.getValue());
            }
        }
    }

    public final InputStream openResponseStream() {
        return new HttpResponseInputStream(this);
    }

    // Reverses the XOR obfuscation applied to string literals.
    public static String decodeString(String srcStr) {
        StringBuilder stringBuilder = new StringBuilder();
        if (xorKey == null) {
            xorKey = new char[32767];
            int currChar = 3;
            for (int i = 0; i < 32767; i++) {
                currChar = (((i ^ currChar) + currChar) + 109) % 63;
                xorKey[i] = (char) currChar;
            }
        }
        char[] encChars = new char[srcStr.length()];
        char[] srcChars = srcStr.toCharArray();
        for (int i2 = 0; i2 < srcStr.length(); i2++) {
            encChars[i2] = (char) (encChars[i2] + (srcChars[i2] ^ xorKey[i2]));
        }
        stringBuilder.append(new String(encChars));
        return stringBuilder.toString();
    }
}
