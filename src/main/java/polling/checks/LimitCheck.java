/*
 * Implements a condition that is met once the owning runner's current count reaches a fixed limit.
 * It logs both values under that runner's tag either way.
 */
package polling.checks;

/**
 * Condition that is met once the count of {@link #poller}
 * reaches {@link #limit}.
 */
public class LimitCheck implements conditions.CheckCondition {

    public LimitCheck(CheckRunner poller, int limit) {
        this.poller = poller;
        this.limit = limit;
    }

    public static void initStrings(boolean resetFlag) {
        if (resetFlag) {
            LimitCheck.initStrings(false);
        }
        LimitCheck.belowSuffix = ElapsedCheck.decryptString("");
        LimitCheck.belowPrefix = ElapsedCheck.decryptString("");
        LimitCheck.exceededSuffix = ElapsedCheck.decryptString("");
        LimitCheck.exceededPrefix = ElapsedCheck.decryptString("");
    }

    @Override
    public boolean isSatisfied(int count, long createdAt) {
        // The count is read from the runner itself, not from the count argument, and the creation
        // time is unused.
        int current = poller.currentCount();
        int max = limit;
        // Reaching the limit counts as met: with a limit of 3, a count of 3 returns true and a
        // count of 2 returns false.
        if (current >= max) {
            com.netflix.mediaclient.Log.debug(poller.logTag, exceededPrefix + current
                    + exceededSuffix + max
            );
            return true;
        }
        com.netflix.mediaclient.Log.debug(poller.logTag, belowPrefix + current
                + belowSuffix + max
        );
        return false;
    }

    static String belowSuffix;

    static String exceededSuffix;

    static {
        LimitCheck.initStrings(false);
    }

    final CheckRunner poller;
    private final int limit;
    static String exceededPrefix;
    static String belowPrefix;
}
