package keys;

/**
 * One device key the client knows: its type, its id and its role.
 */
public final class KeyState {
    public final KeyType type;
    public final String id;
    public final MslKeyMode status;

    public KeyState(KeyType type, String id, MslKeyMode status) {
        this.type = type;
        this.id = id;
        this.status = status;
    }
}
