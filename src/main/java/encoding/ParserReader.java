package encoding;

import com.netflix.msl.io.MslEncoderParseException;

/**
 * What an MSL object reader asks of its parser reader: the size of the current container and
 * the check of the encoding's self-describing tag.
 */
public interface ParserReader {
    int getExpectedLength();

    void validateTag() throws MslEncoderParseException;
}
