package app.msl;

import java.util.HashSet;

/**
 * The encoding formats a client accepts while it starts; made for the client it serves.
 */
public final class KeyRequestHandler extends HashSet<encoding.EncodingFormat> {
    public final Context2 client;

    public KeyRequestHandler(Context2 client) {
        this.client = client;
        add(encoding.EncodingFormat.JSON);
    }
}
