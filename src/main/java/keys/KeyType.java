package keys;

/** Which of the device's keys a key state is for. */
public enum KeyType {
    DEFAULT, PRIMARY, SECONDARY
}
