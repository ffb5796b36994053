package polling.checks;

/**
 * Source of the value a {@link GatedCheck} waits for; null while there is none.
 */
public interface CheckSource {
    Object current();
}
