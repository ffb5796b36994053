package keys;

/**
 * Gives a client its crypto sessions and takes its error reports (the session manager).
 */
public interface MslSessionProvider {
    void reportException(String message, Throwable error, java.util.Map params);
}
