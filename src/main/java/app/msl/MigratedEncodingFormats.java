package app.msl;

import java.util.HashSet;

/**
 * The encoding formats a client accepts after its device id changed; made for the client it serves.
 */
public final class MigratedEncodingFormats extends HashSet<encoding.EncodingFormat> {
    public final MessageClient client;

    public MigratedEncodingFormats(MessageClient client) {
        this.client = client;
        add(encoding.EncodingFormat.JSON);
    }
}
