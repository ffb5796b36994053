package app.crypto;

import java.util.Arrays;

/**
 * Names a set of session keys: the bytes of the master token serial number they belong to.
 */
public final class TokenId {
    public final byte[] keyBytes;

    public TokenId(long serial) {
        this.keyBytes = Long.toString(serial).getBytes();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TokenId && Arrays.equals(((TokenId) obj).keyBytes, keyBytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(keyBytes);
    }

    @Override
    public String toString() {
        return new String(keyBytes);
    }
}
