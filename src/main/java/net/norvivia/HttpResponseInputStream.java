/*
 * Adapts the connection's response to an InputStream that connects only when first read.
 * ensureConnected opens the input stream once and logs the URL, tag and status. On failure it
 * keeps an IOException, so every later read throws that same error without retrying. Status codes
 * of 400 and above become a ServerError carrying the code, headers and error body, wrapped as an
 * IOException.
 */
package net.norvivia;

import com.netflix.android.volley.NetworkResponse;
import com.netflix.android.volley.ServerError;
import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.net.WrappedVolleyIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class HttpResponseInputStream extends InputStream {
    static String errorTag;
    static String infoTag;
    static String debugTag;

    final HttpConnection httpConnection;

    /**
     * Set at most once, because it is only assigned while still null; after that every read throws
     * it.
     */
    private IOException failure;

    public HttpResponseInputStream(HttpConnection httpConnection) {
        this.httpConnection = httpConnection;
    }

    private void ensureConnected() throws IOException {
        // Skips connecting when the connection already holds a response stream or this stream has
        // recorded a failure.
        if (this.httpConnection.responseStream == null && this.failure == null) {
            try {
                this.httpConnection.responseStream = this.httpConnection.connection.getInputStream();
                Log.infoFormatted(infoTag, debugTag, new Object[]{this.httpConnection.url, this.httpConnection.tag, Integer.valueOf(this.httpConnection.connection.getResponseCode())});
            } catch (IOException e) {
                IOException error = e;
                Log.logFormattedError(infoTag, error, errorTag, new Object[]{this.httpConnection.url, this.httpConnection.tag, Integer.valueOf(this.httpConnection.connection.getResponseCode())});
                // For example, a 404 lands here: getResponseCode still reports the status after
                // getInputStream fails, so a ServerError is built. A failure below 400 keeps the
                // original exception.
                if (this.httpConnection.connection.getResponseCode() >= 400) {
                    int responseCode = httpConnection.connection.getResponseCode();
                    TreeMap headers = new TreeMap();
                    NetworkResponse networkResponse;
                    InputStream errorStream = httpConnection.connection.getErrorStream();
                    if (errorStream != null) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = errorStream.read(buffer, 0, buffer.length);
                            if (read == -1) {
                                break;
                            }
                            body.write(buffer, 0, read);
                        }
                        body.flush();
                        for (Map.Entry<String, List<String>> next : httpConnection.connection.getHeaderFields().entrySet()) {
                            for (String value : next.getValue()) {
                                // HttpURLConnection lists the status line under a null key, and
                                // that entry is skipped. When a header has several values, each
                                // put overwrites the one before, so only the last value is kept.
                                if (next.getKey() != null) {
                                    headers.put(next.getKey(), value);
                                }
                            }
                        }
                        networkResponse = new NetworkResponse(responseCode, body.toByteArray(), (Map<String, String>) headers, false);
                    } else {
                        // Without an error stream, the response carries a null body and an empty
                        // header map.
                        networkResponse = new NetworkResponse(responseCode, (byte[]) null, (Map<String, String>) headers, false);
                    }
                    error = new WrappedVolleyIOException(new ServerError(networkResponse));
                }
                this.failure = error;
            }
        }
        IOException iOException = this.failure;
        if (iOException != null) {
            throw iOException;
        }
    }

    public int read() throws IOException {
        ensureConnected();
        // ensureConnected either leaves responseStream set or throws, so this read always has a
        // stream.
        return this.httpConnection.responseStream.read();
    }

    static {
        initLogTags(false);
    }

    public static void initLogTags(boolean initialized) {
        if (initialized) {
            initLogTags(false);
        }
        errorTag = HttpConnection.decodeString("");
        infoTag = HttpConnection.decodeString("");
        debugTag = HttpConnection.decodeString("");
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        ensureConnected();
        return this.httpConnection.responseStream.read(buffer, offset, length);
    }
}
