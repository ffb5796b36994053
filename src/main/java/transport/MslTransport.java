package transport;

import app.message.Message;
import app.message.RequestHelper;
import app.msl.Client;
import app.msl.MslClient;
import app.msl.MslRequest;
import http.HttpRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Carries one message to the server and its answer back: an HTTP POST of the message bytes.
 */
public final class MslTransport {
    public final TransportConfig config;
    public final RequestHelper helper;

    public MslTransport(TransportConfig config, RequestHelper helper) {
        this.config = config;
        this.helper = helper;
    }

    public byte[] post(URL url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(config.connectTimeoutMs);
            connection.setReadTimeout(config.readTimeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            helper.addHeaders(connection);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
                return data.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The exchange of a request built for a client: its bytes sent for its user (the request's url). */
    public Callable<JSONObject> send(Client client, MslRequest request, HttpRequest http) {
        MslClient msl = (MslClient) request.context;
        return send(msl, msl.buildMessage(request.bytes, request.url, request.cacheEntry, Boolean.TRUE, true), http);
    }

    /** The exchange of a message of {@code client} for the user it names (its session id). */
    public Callable<JSONObject> send(MslClient client, Message message, HttpRequest http) {
        return () -> client.exchange(message.sessionId, message);
    }
}
