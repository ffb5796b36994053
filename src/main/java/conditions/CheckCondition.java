package conditions;

/**
 * A condition under which a {@link polling.checks.CheckRunner} may start.
 */
public interface CheckCondition {
    boolean isSatisfied(int count, long createdAt);
}
