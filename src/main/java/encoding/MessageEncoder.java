/*
 * Makes message objects on empty org.json objects, writes one as the UTF-8 bytes of its JSON text
 * and parses such bytes back; encode does not read its format, so the output is always JSON text.
 */
package encoding;

import com.netflix.msl.io.MslEncoderException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Makes, writes and reads message objects in an encoding format.
 */
public class MessageEncoder {
    public MessageObject createObject() {
        return new MessageObject(new JSONObject());
    }

    public byte[] encode(MessageObject object, EncodingFormat format) {
        return object.json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public MessageObject parseObject(byte[] data) throws MslEncoderException {
        try {
            return new MessageObject(new JSONObject(new String(data, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            // Malformed text becomes an MSL encoder error that keeps the JSON cause.
            throw new MslEncoderException("not a message object", e);
        }
    }
}
