package encoding;

import java.util.ArrayList;
import java.util.List;

/**
 * An MSL array read by {@link com.netflix.msl.io.MslObjectReader}.
 */
public final class ParsedArray {
    private final List<Object> values = new ArrayList<>();

    public ParsedArray(List<?> list) {
        for (Object value : list) {
            values.add(ParsedValues.check(value));
        }
    }
}
