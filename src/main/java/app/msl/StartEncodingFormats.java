package app.msl;

import java.util.HashSet;

/**
 * The encoding formats a client accepts while it starts; made for the client it serves.
 */
public final class StartEncodingFormats extends HashSet<encoding.EncodingFormat> {
    public final MessageClient client;

    public StartEncodingFormats(MessageClient client) {
        this.client = client;
        add(encoding.EncodingFormat.JSON);
    }
}
