package com.netflix.msl.io;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import encoding.FieldKey;
import encoding.ParsedArray;
import encoding.ParsedObject;

/**
 * Object reader.
 */
public final class MslObjectReader implements AutoCloseable {

    /**
     * Create a new MSL object reader.
     *
     * @param reader parser reader.
     * @throws MslEncoderParseException if there is an error advancing to the
     *         first token.
     */
    public MslObjectReader(final AbstractParserReader reader) throws MslEncoderParseException {
        this.reader = reader;
        skipStart();
    }

    static String msgExpectedArray;
    static String msgNoToken;
    static String msgInvalidValue;
    static String msgFieldNameError;
    static String msgUnexpectedToken;
    static String msgReadError;
    static String msgNoDepth;
    static String msgExpectedObject;
    static String msgUnexpectedTokenSuffix;
    static String msgArrayTooDeep;
    static String msgFieldNameTooLong;
    static String msgTooManyElements;
    static String msgObjectTooDeep;
    static String msgFloatTypeMismatch;
    static String msgFieldNameReadError;
    static String msgExpectedFieldName;
    static String msgIntTypeMismatch;
    static String msgNoValueToken;

  static {
    initStrings(false);
  }

  /**
   * Decodes the message strings.
   */
  public static void initStrings(boolean cacheCheck) {
    if (cacheCheck) initStrings(false);
    msgExpectedArray = CborParserReader.decodeString("");
    msgNoToken = CborParserReader.decodeString("");
    msgInvalidValue = CborParserReader.decodeString("");
    msgFieldNameError = CborParserReader.decodeString("");
    msgUnexpectedToken = CborParserReader.decodeString("");
    msgReadError = CborParserReader.decodeString("");
    msgNoDepth = CborParserReader.decodeString("");
    msgExpectedObject = CborParserReader.decodeString("");
    msgUnexpectedTokenSuffix = CborParserReader.decodeString("");
    msgArrayTooDeep = CborParserReader.decodeString("");
    msgFieldNameTooLong = CborParserReader.decodeString("");
    msgTooManyElements = CborParserReader.decodeString("");
    msgObjectTooDeep = CborParserReader.decodeString("");
    msgFloatTypeMismatch = CborParserReader.decodeString("");
    msgFieldNameReadError = CborParserReader.decodeString("");
    msgExpectedFieldName = CborParserReader.decodeString("");
    msgIntTypeMismatch = CborParserReader.decodeString("");
    msgNoValueToken = CborParserReader.decodeString("");
  }


    /**
     * @param depth the current depth.
     * @return the next value.
     * @throws MslEncoderParseException if there is an error reading the next
     *         value.
     */
    public final Object readValue(final int depth) throws MslEncoderParseException {
        final JsonParser parser = reader.getParser();
        final JsonToken token = parser.currentToken();
        if (token == null) {
            throw new MslEncoderParseException(msgNoToken + reader.getContextHex());
        }

        // Recursively read nested objects and arrays.
        if (token == JsonToken.START_OBJECT) return readObject(depth + 1);
        if (token == JsonToken.START_ARRAY) {
            // Check array depth.
            final int nextDepth = depth + 1;
            if (nextDepth > 16) {
                final String hex = reader.getContextHex();
                throw new MslEncoderParseException(msgArrayTooDeep + hex);
            }

            // Verify expected type.
            final JsonParser p = reader.getParser();
            final JsonToken t = p.currentToken();
            if (t != JsonToken.START_ARRAY) {
                final String hex = reader.getContextHex();
                throw new MslEncoderParseException(msgExpectedArray + hex);
            }

            // Check object size.
            checkDepth();

            // Read in elements.
            int elements = 0;
            final List<Object> array = new ArrayList<Object>();
            while (reader.nextToken() != JsonToken.END_ARRAY) {
                if (++elements > 32) {
                    final String hex = reader.getContextHex();
                    throw new MslEncoderParseException(msgTooManyElements + hex);
                }
                array.add(readValue(nextDepth));
            }
            try {
                return new ParsedArray(array);
            } catch (final IllegalArgumentException e) {
                throw new MslEncoderParseException(msgInvalidValue);
            }
        }

        // Parse scalar types.
        try {
            final Object value;

            final JsonParser p = reader.getParser();
            final JsonToken t = p.currentToken();
            if (t == null) {
                throw new MslEncoderParseException(msgNoValueToken
                        + reader.getContextHex());
            }
            JsonParser.NumberType type;
            switch (t) {
                case VALUE_FALSE:
                case VALUE_TRUE:
                    value = reader.getParser().getBooleanValue();
                    break;
                case VALUE_NULL:
                    value = null;
                    break;
                case VALUE_STRING:
                    value = reader.getText();
                    break;
                case VALUE_NUMBER_INT:
                    type = reader.getParser().getNumberType();
                    if (type == JsonParser.NumberType.INT) {
                        value = reader.getParser().getIntValue();
                    } else if (type == JsonParser.NumberType.LONG) {
                        value = reader.getParser().getLongValue();
                    } else {
                        throw new MslEncoderParseException(msgIntTypeMismatch
                                + reader.getContextHex());
                    }
                    break;
                case VALUE_NUMBER_FLOAT:
                    type = reader.getParser().getNumberType();
                    if (type == JsonParser.NumberType.DOUBLE) {
                        value = reader.getParser().getDoubleValue();
                    } else if (type == JsonParser.NumberType.FLOAT) {
                        value = reader.getParser().getFloatValue();
                    } else {
                        throw new MslEncoderParseException(msgFloatTypeMismatch
                                + reader.getContextHex());
                    }
                    break;
                case VALUE_EMBEDDED_OBJECT:
                    value = reader.getEmbeddedObject();
                    break;
                default:
                    throw new MslEncoderParseException(msgUnexpectedToken + t.name()
                            + msgUnexpectedTokenSuffix + reader.getContextHex());
            }
            return value;
        } catch (final IOException e) {
            throw new MslEncoderParseException(msgReadError
                    + reader.getContextHex(), e);
        }
    }

    /**
     * Recursively read an object from the reader starting with the current
     * token.
     *
     * @param depth the current depth.
     * @return the object.
     * @throws MslEncoderParseException if there is an error reading data.
     */
    public final ParsedObject readObject(final int depth) throws MslEncoderParseException {
        // Check the depth.
        if (depth > 16) {
            final String hex = reader.getContextHex();
            throw new MslEncoderParseException(msgObjectTooDeep + hex);
        }

        // Verify expected type.
        final JsonParser p = reader.getParser();
        final JsonToken t = p.currentToken();
        if (t != JsonToken.START_OBJECT) {
            final String hex = reader.getContextHex();
            throw new MslEncoderParseException(msgExpectedObject + hex);
        }

        // Check object size.
        checkDepth();

        // Read MSL object fields.
        int fields = 0;
        final Map<Object,Object> jsonObj = new HashMap<Object,Object>();
        while (reader.nextToken() != JsonToken.END_OBJECT) {
            // Make sure we are not parsing too much.
            if (++fields > 32) {
                final String hex = reader.getContextHex();
                throw new MslEncoderParseException(msgTooManyElements + hex);
            }

            // Verify expected type.
            final JsonParser nameParser = reader.getParser();
            final JsonToken nameToken = nameParser.currentToken();
            if (nameToken != JsonToken.FIELD_NAME) {
                final String hex = reader.getContextHex();
                throw new MslEncoderParseException(msgExpectedFieldName + hex);
            }

            // Limit the length of the field name.
            try {
                final int len = reader.getParser().getTextLength();
                if (len > 64) {
                    final String hex = reader.getContextHex();
                    throw new MslEncoderParseException(msgFieldNameTooLong + hex);
                }
            } catch (final IOException e) {
                throw new MslEncoderParseException(msgFieldNameReadError,
                        e);
            }

            // Parse the field name. Abort if we can't decode the name.
            final String name;
            try {
                name = reader.getParser().getCurrentName();
            } catch (final IOException e) {
                throw new MslEncoderParseException(msgFieldNameError
                        + this.reader.getContextHex(), e);
            }

            // A field name made only of digits is replaced by the name of the
            // field key with that number, if there is one.
            String keyName = null;
            if (name != null && name.length() != 0) {
                boolean digitsOnly = true;
                for (int i = 0; i < name.length(); i++) {
                    if (!Character.isDigit(name.charAt(i))) {
                        digitsOnly = false;
                        break;
                    }
                }
                if (digitsOnly) {
                    try {
                        final int number = Integer.parseInt(name);
                        final FieldKey fieldKey = (FieldKey) FieldKey.byNumber.get(number);
                        if (fieldKey != null) keyName = fieldKey.name();
                    } catch (final NumberFormatException e) {
                        // Not an int; the field name is kept as it is.
                    }
                }
            }

            // Advance to the value.
            reader.nextToken();

            // Recursively parse the field value.
            final Object value = readValue(depth);

            // Store in the map.
            jsonObj.put(keyName != null ? keyName : name, value);
        }

        try {
            return new ParsedObject(jsonObj);
        } catch (final IllegalArgumentException e) {
            throw new MslEncoderParseException(msgInvalidValue);
        }
    }

    /**
     * Advance to the first token.
     *
     * @throws MslEncoderParseException if there is an error advancing.
     */
    public final void skipStart() throws MslEncoderParseException {
        reader.nextToken();
    }

    /* (non-Javadoc)
     * @see java.lang.AutoCloseable#close()
     */
    @Override
    public final void close() throws MslEncoderParseException {
        reader.close();
    }

    /**
     * Verifies that the object about to be read has a known total number of
     * elements less than or equal to thirty-two. Note this is the "immediate
     * total," which is the number of direct child elements (i.e. key-value
     * pairs for objects or array elements) the object has but not the number
     * of elements in any nested objects or arrays.
     *
     * @throws MslEncoderParseException if the number of elements is unknown
     *         or the element has more than thirty-two total child elements.
     */
    public final void checkDepth() throws MslEncoderParseException {
        final int expectedLength = reader.getExpectedLength();
        if (expectedLength == Integer.MIN_VALUE) {
            final String hex = reader.getContextHex();
            throw new MslEncoderParseException(msgNoDepth + hex);
        }
        if (expectedLength > 32) {
            final String hex = reader.getContextHex();
            throw new MslEncoderParseException(msgTooManyElements + hex);
        }
    }

    /** Underlying parser reader. */
    public final AbstractParserReader reader;
}
