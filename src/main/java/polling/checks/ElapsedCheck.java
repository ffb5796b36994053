/*
 * Implements a condition that is met once the time since a given creation timestamp exceeds a
 * fixed timeout, and logs the comparison under the owning runner's tag. It also holds the string
 * decoder whose results fill the static string fields of this package's classes.
 */
package polling.checks;

import android.os.SystemClock;

/**
 * Condition that is met once more time than {@link #timeoutMs}
 * has passed since the given creation time.
 */
public class ElapsedCheck implements conditions.CheckCondition {
    public static char[] xorKey;

    /**
     * The runner is used only for its log tag; the timeout is compared with a difference of
     * elapsedRealtime values, so it is in milliseconds.
     */
    public ElapsedCheck(CheckRunner poller, long timeoutMs) {
        this.poller = poller;
        this.timeoutMs = timeoutMs;
    }

    // Decodes an obfuscated string with a generated XOR key.
    public static String decryptString(String input) {
        char[] key = ElapsedCheck.xorKey;
        // The table is built on the first call and then shared. Each entry is a running value from
        // 0 to 62, and the input must not be longer than the 32767 entries.
        if (key == null) {
            ElapsedCheck.xorKey = new char[32767];
            int n = 3;
            for (int i = 0; i < 32767; ++i) {
                n = (n + (n ^ i) + 99) % 63;
                ElapsedCheck.xorKey[i] = (char) n;
            }
            key = ElapsedCheck.xorKey;
        }

        char[] result = new char[input.length()];
        char[] chars = input.toCharArray();
        for (int i=0; i < input.length(); ++i)
            result[i] = (char)(result[i] + (char)(chars[i] ^ key[i]));

        return new String(result);
    }

    public static void initStrings(boolean resetFlag) {
        // With true, the nested false call assigns the strings, and then they are assigned again.
        if (resetFlag) {
            ElapsedCheck.initStrings(false);
        }
        ElapsedCheck.exceededSuffix = ElapsedCheck.decryptString("");
        ElapsedCheck.withinSuffix = ElapsedCheck.decryptString("");
        ElapsedCheck.elapsedPrefix = ElapsedCheck.decryptString("");
    }

    @Override
    public boolean isSatisfied(int count, long createdAt) {
        long now = SystemClock.elapsedRealtime();
        long timeout = timeoutMs;
        // The comparison is strict: with a 5000 ms timeout, an elapsed time of 5000 is not met and
        // 5001 is. The count argument is ignored.
        long elapsed = now - createdAt;
        if (elapsed > timeout) {
            com.netflix.mediaclient.Log.debug(poller.logTag, elapsedPrefix + elapsed
                    + exceededSuffix + timeout
            );
            return true;
        } else {
            com.netflix.mediaclient.Log.debug(poller.logTag, elapsedPrefix + elapsed
                    + withinSuffix + timeout
            );
            return false;
        }
    }

    static String exceededSuffix;

    static String withinSuffix;

    static {
        ElapsedCheck.initStrings(false);
    }

    final CheckRunner poller;
    static String elapsedPrefix;
    private final long timeoutMs;
}
