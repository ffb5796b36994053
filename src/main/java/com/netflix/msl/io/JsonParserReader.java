package com.netflix.msl.io;

import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.io.InputStream;

import encoding.ParsedText;
import encoding.JsonFactoryHolder;

/**
 * Wrapper for a JSON parser.
 */
public final class JsonParserReader extends AbstractParserReader {

    /**
     * Create a new JSON parser reader.
     *
     * @param data source data.
     * @throws MslEncoderParseException if there is an error creating the parser.
     */
    public JsonParserReader(final InputStream data) throws MslEncoderParseException {
        try {
            parser = JsonFactoryHolder.getFactory().createParser(data);
            // Accept single quoted strings.
            parser.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        } catch (final IOException e) {
            throw new MslEncoderParseException(msgParserCreateError, e);
        }
    }

    /**
     * Create a new JSON parser reader.
     *
     * @param data source data.
     * @throws MslEncoderParseException if there is an error creating the parser.
     */
    public JsonParserReader(final byte[] data) throws MslEncoderParseException {
        try {
            parser = JsonFactoryHolder.getFactory().createParser(data);
            // Accept single quoted strings.
            parser.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        } catch (final IOException e) {
            throw new MslEncoderParseException(msgParserCreateError, e);
        }
    }

    /* (non-Javadoc)
     * @see com.netflix.msl.io.AbstractParserReader#getText()
     */
    @Override
    public final Object getText() throws IOException {
        return new ParsedText(getParser().getText());
    }

    /* (non-Javadoc)
     * @see com.netflix.msl.io.AbstractParserReader#getParser()
     */
    @Override
    public final JsonParser getParser() {
        return parser;
    }

    static String msgParserCreateError;

  static {
    initStrings(false);
  }

  /**
   * Decodes the message strings.
   */
  public static void initStrings(boolean cacheCheck) {
    if (cacheCheck) initStrings(false);
    msgParserCreateError = CborParserReader.decodeString("");
  }


    /** Underlying JSON parser. */
    public final JsonParser parser;
}
