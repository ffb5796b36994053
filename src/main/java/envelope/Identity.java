/*
 * Names an identity and records each instance in a shared static registry keyed by name, so a
 * later instance with the same name replaces the earlier entry. Equality, hashing and toString use
 * only the name.
 */
package envelope;

import java.util.HashMap;

public class Identity {
    public static final HashMap registry = new HashMap();
    public static final Identity ANONYMOUS;
    public final String name;

    public Identity(String name) {
        this.name = name;
        // Registration happens in the constructor under the registry's lock, and this includes
        // subclass instances.
        synchronized (registry) {
            registry.put(name, this);
        }
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Identity)) {
            return false;
        }
        return this.name.equals(((Identity) obj).name);
    }

    public final String getName() {
        return this.name;
    }

    public final int hashCode() {
        return this.name.hashCode();
    }

    public final String toString() {
        return this.name;
    }

    static {
        new Identity(CachingEnvelopeBuilder.decodeString(""));
        ANONYMOUS = new Identity(CachingEnvelopeBuilder.decodeString(""));
    }
}
