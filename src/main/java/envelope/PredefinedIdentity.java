/*
 * Creates six named identities when the class loads, each registering itself through the Identity
 * constructor. Only the fifth is kept as DEFAULT; the others can be reached only through the
 * Identity registry.
 */
package envelope;

public final class PredefinedIdentity extends Identity {
    public static final PredefinedIdentity DEFAULT;

    static {
        new PredefinedIdentity(CachingEnvelopeBuilder.decodeString(""));
        new PredefinedIdentity(CachingEnvelopeBuilder.decodeString(""));
        new PredefinedIdentity(CachingEnvelopeBuilder.decodeString(""));
        new PredefinedIdentity(CachingEnvelopeBuilder.decodeString(""));
        DEFAULT = new PredefinedIdentity(CachingEnvelopeBuilder.decodeString(""));
        new PredefinedIdentity(CachingEnvelopeBuilder.decodeString(""));
    }

    public PredefinedIdentity(String name) {
        super(name);
    }
}
