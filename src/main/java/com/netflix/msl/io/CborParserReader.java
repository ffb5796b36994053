package com.netflix.msl.io;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.dataformat.cbor.CBORParser;
import com.fasterxml.jackson.dataformat.cbor.CBORReadContext;
import com.netflix.msl.MslInternalException;

import java.io.IOException;
import java.io.InputStream;

import encoding.CborFactoryHolder;

/**
 * Wrapper for a CBOR parser.
 */
public final class CborParserReader extends AbstractParserReader {

    /**
     * Create a new CBOR parser reader.
     *
     * @param data source data.
     * @throws MslEncoderParseException if there is an error creating the parser.
     */
    public CborParserReader(final InputStream data) throws MslEncoderParseException {
        try {
            parser = CborFactoryHolder.getFactory().createParser(data);
        } catch (final IOException e) {
            throw new MslEncoderParseException(msgParserCreateError, e);
        }
    }

    /**
     * Create a new CBOR parser reader.
     *
     * @param data source data.
     * @throws MslEncoderParseException if there is an error creating the parser.
     */
    public CborParserReader(final byte[] data) throws MslEncoderParseException {
        try {
            parser = CborFactoryHolder.getFactory().createParser(data);
        } catch (final IOException e) {
            throw new MslEncoderParseException(msgParserCreateError, e);
        }
    }

    static String msgNoParsingContext;
    static String msgTagErrorPrefix;
    static String msgParserCreateError;

  /** Key table for {@link #decodeString(String)}, built on first use. */
  public static char[] decodeTable;

  /**
   * Decodes a string with this class's key table.
   */
  public static String decodeString(String obfuscated)
  {
    if (decodeTable == null)
    {
      decodeTable = new char[32767];
      int state = 3;

      for (int i = 0; i < 32767; i++)
      {
        state = (state + (state ^ i) + 37) % 63;
        decodeTable[i] = (char)(state);
      }
    }

    char[] output = new char[obfuscated.length()];
    char[] obfuscatedChars = obfuscated.toCharArray();

    for (int i = 0; i < obfuscated.length(); i++)
    {
      output[i] += (obfuscatedChars[i] ^ decodeTable[i]);
    }

    return new String(output);
  }

  static {
    initStrings(false);
  }

  /**
   * Decodes the message strings.
   */
  public static void initStrings(boolean cacheCheck) {
    if (cacheCheck) initStrings(false);
    msgNoParsingContext = decodeString("");
    msgTagErrorPrefix = decodeString("");
    msgParserCreateError = decodeString("");
  }


    /* (non-Javadoc)
     * @see com.netflix.msl.io.AbstractParserReader#getParser()
     */
    @Override
    public final JsonParser getParser() {
        return parser;
    }

    /* (non-Javadoc)
     * @see com.netflix.msl.io.AbstractParserReader#getExpectedLength()
     */
    @Override
    public final int getExpectedLength() {
        final CBORReadContext context = (CBORReadContext)parser.getParsingContext();
        if (context == null) throw new MslInternalException(msgNoParsingContext);
        final int expectedLength = context.getExpectedLength();
        return (expectedLength >= 0) ? expectedLength : Integer.MIN_VALUE;
    }

    /* (non-Javadoc)
     * @see com.netflix.msl.io.AbstractParserReader#validateTag()
     */
    @Override
    public final void validateTag() throws MslEncoderParseException {
        // Verify we have the CBOR self-describe tag (55799).
        if (parser.getCurrentTag() != 55799) {
            final String hex = getContextHex();
            throw new MslEncoderParseException(msgTagErrorPrefix + hex);
        }
    }

    /** Underlying CBOR parser. */
    public final CBORParser parser;
}
