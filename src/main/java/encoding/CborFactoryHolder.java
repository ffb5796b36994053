/*
 * Keeps one CBORFactory for the whole process, built when the class loads; every caller gets that
 * same instance.
 */
package encoding;

import com.fasterxml.jackson.dataformat.cbor.CBORFactory;

/**
 * The shared factory of CBOR parsers.
 */
public final class CborFactoryHolder {
    private static final CBORFactory FACTORY = new CBORFactory();

    private CborFactoryHolder() {
    }

    public static CBORFactory getFactory() {
        return FACTORY;
    }
}
