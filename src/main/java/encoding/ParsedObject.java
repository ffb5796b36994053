package encoding;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An MSL object read by {@link com.netflix.msl.io.MslObjectReader}: string names to MSL values.
 */
public final class ParsedObject {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public ParsedObject(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!(entry.getKey() instanceof String)) {
                throw new IllegalArgumentException("field name is not a string: " + entry.getKey());
            }
            fields.put((String) entry.getKey(), ParsedValues.check(entry.getValue()));
        }
    }
}
