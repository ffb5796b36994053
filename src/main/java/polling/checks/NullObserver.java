package polling.checks;

/**
 * Simple check observer that does nothing
 */
public final class NullObserver implements CheckObserver {
}
