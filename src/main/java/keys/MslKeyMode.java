package keys;

/** The role of a device key: the one in use, or the one held in reserve. */
public enum MslKeyMode {
    PRIMARY, SECONDARY
}
