package encoding;

import java.util.HashMap;
import java.util.Map;

/**
 * Field names that a compact encoding may send as numbers; byNumber maps each number back to
 * its field. It has no fields: every numeric name is kept as it is.
 */
public enum FieldKey {
    ;

    public static final Map<Integer, FieldKey> byNumber = new HashMap<>();
}
