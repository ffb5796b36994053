package transport;

import java.io.InputStream;

/**
 * One request to a server whose answer is read as a stream.
 */
public interface Connection {
    InputStream openResponseStream();
}
