package app.message;

import java.net.HttpURLConnection;

/**
 * Sets the headers of a message post.
 */
public final class RequestHelper {
    public void addHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
    }
}
