package app.cache;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream over a cache file whose data may follow a header; the header, when given, is skipped
 * so that reads start at the data.
 */
final class HeaderedInputStream extends FilterInputStream {
    private final byte[] header;

    HeaderedInputStream(InputStream in, byte[] header) throws IOException {
        super(in);
        this.header = header;
        if (header != null) {
            new DataInputStream(in).readFully(new byte[header.length]);
        }
    }

    static long headerLength(HeaderedInputStream stream) {
        return stream.header == null ? 0 : stream.header.length;
    }
}
