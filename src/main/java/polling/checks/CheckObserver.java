package polling.checks;

/**
 * Observer of a check.
 */
public interface CheckObserver {
}
