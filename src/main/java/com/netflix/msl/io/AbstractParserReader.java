package com.netflix.msl.io;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Arrays;

import encoding.ParserReader;

/**
 * Encoding format agnostic input.
 */
public abstract class AbstractParserReader implements AutoCloseable, ParserReader {

    /**
     * @return the underlying parser.
     */
    public abstract JsonParser getParser();

    /**
     * @return the expected number of entries of the current container, or -1
     *         if it is not known.
     */
    @Override
    public int getExpectedLength() {
        return -1;
    }

    /**
     * @throws MslEncoderParseException if the data does not carry the
     *         self-describing tag.
     */
    @Override
    public void validateTag() throws MslEncoderParseException {
        // nothing to do
    }

    /**
     * @return the parse context region of the source data, in hex, or null if
     *         it cannot be provided.
     */
    public final String getContextHex() {
        try {
            final JsonLocation location = getParser().getCurrentLocation();
            final Object source = location.getSourceRef();
            if (!(source instanceof byte[])) return null;
            final byte[] data = (byte[])source;
            final int off = new Long(location.getByteOffset()).intValue();
            final int len = Math.min(data.length - off - 1, 256);
            if (len < 0) return null;
            final byte[] context = Arrays.copyOfRange(data, off, off + len);

            final char[] hexChars = new char[context.length * 2];
            for (int j = 0; j < context.length; j++) {
                final int v = context[j] & 0xFF;
                hexChars[j * 2] = hexDigits[v >>> 4];
                hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
            }
            return new String(hexChars);
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * @return the next token from the parser.
     * @throws MslEncoderParseException if the next token cannot be read.
     */
    public final JsonToken nextToken() throws MslEncoderParseException {
        try {
            return getParser().nextToken();
        } catch (final IOException e) {
            throw new MslEncoderParseException(CborParserReader.decodeString("")
                    + getContextHex(), e);
        }
    }

    /**
     * @return the embedded object at the current token.
     * @throws MslEncoderParseException if the current token is not an embedded
     *         object or it cannot be read.
     */
    public final Object getEmbeddedObject() throws MslEncoderParseException {
        final JsonToken token = getParser().currentToken();
        if (token != JsonToken.VALUE_EMBEDDED_OBJECT)
            throw new MslEncoderParseException(CborParserReader.decodeString("")
                    + token.name() + CborParserReader.decodeString("") + getContextHex());
        try {
            return getParser().getEmbeddedObject();
        } catch (final IOException e) {
            throw new MslEncoderParseException(CborParserReader.decodeString("")
                    + getContextHex(), e);
        }
    }

    /**
     * @return the text value of the current token.
     * @throws IOException if the text cannot be read.
     */
    public Object getText() throws IOException {
        return getParser().getText();
    }

    /* (non-Javadoc)
     * @see java.lang.AutoCloseable#close()
     */
    @Override
    public final void close() throws MslEncoderParseException {
        try {
            getParser().close();
        } catch (final IOException e) {
            throw new MslEncoderParseException(CborParserReader.decodeString(""), e);
        }
    }

    /** Character array for transforming to hex. */
    public static final char[] hexDigits = CborParserReader.decodeString("").toCharArray();
}
