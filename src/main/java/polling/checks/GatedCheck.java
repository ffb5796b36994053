/*
 * Implements a condition whose check returns false on both branches. Its only effect is a debug
 * log when the source has no current value.
 */
package polling.checks;

/**
 * Condition that is never met; logs when its source has no current value.
 */
public final class GatedCheck implements conditions.CheckCondition {

    public GatedCheck(CheckSource source, NullObserver observer) {
        this.source = source;
        this.observer = observer;
    }

    public static void initStrings(boolean resetFlag) {
        if (resetFlag) {
            GatedCheck.initStrings(false);
        }
        GatedCheck.logMessage = ElapsedCheck.decryptString("");
        GatedCheck.logTag = ElapsedCheck.decryptString("");
    }

    @Override
    public final boolean isSatisfied(int count, long createdAt) {
        // The count and creation time arguments are unused. Only the source's current value
        // decides whether the message is logged.
        if (source.current() == null){
            com.netflix.mediaclient.Log.debug(logTag, logMessage);
            return false;
        }

        return false;
    }

    static String logMessage;

    static String logTag;

    static {
        GatedCheck.initStrings(false);
    }

    public final CheckSource source;
    public final CheckObserver observer;
}
