package app.msl;

import java.util.HashSet;

/**
 * The encoding formats a client accepts after its device id changed; made for the client it serves.
 */
public final class EsnRequestHandler extends HashSet<encoding.EncodingFormat> {
    public final Context2 client;

    public EsnRequestHandler(Context2 client) {
        this.client = client;
        add(encoding.EncodingFormat.JSON);
    }
}
