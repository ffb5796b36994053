package keys;

/**
 * The device keys by role; current is the one in use.
 */
public final class KeyStates {
    public final KeyState current;
    private final KeyState secondary;

    public KeyStates(KeyState primary, KeyState secondary) {
        this.current = primary;
        this.secondary = secondary;
    }

    /** The key of the role that the type names (PRIMARY or SECONDARY), or null. */
    public KeyState getKeyState(KeyType type) {
        if (type == KeyType.PRIMARY) return current;
        if (type == KeyType.SECONDARY) return secondary;
        return null;
    }
}
