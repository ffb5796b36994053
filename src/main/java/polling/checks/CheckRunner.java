package polling.checks;

import time.TimeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runner that decides whether it may start by checking its conditions.
 */
public abstract class CheckRunner {
    /**
     * Records the creation time that is passed to the
     * {@link #addCondition(conditions.CheckCondition) added conditions}.
     */
    public CheckRunner() {
        logTag = initialTag;
        logTag = defaultTag;
        createdAt = TimeProvider.clock.elapsedRealtime();
        running = new AtomicBoolean(false);
        started = new AtomicBoolean(false);
        conditions = Collections.synchronizedList(new ArrayList<conditions.CheckCondition>());
    }

    public static void initStrings(boolean resetFlag) {
        if (resetFlag) {
            CheckRunner.initStrings(false);
        }
        CheckRunner.initialTag = ElapsedCheck.decryptString("");
        CheckRunner.notStartedMsg = ElapsedCheck.decryptString("");
        CheckRunner.defaultTag = ElapsedCheck.decryptString("");
        CheckRunner.noConditionsMsg = ElapsedCheck.decryptString("");
        CheckRunner.alreadyRunningMsg = ElapsedCheck.decryptString("");
        CheckRunner.listenerCountPrefix = ElapsedCheck.decryptString("");
    }

    /**
     * Adds a new {@link conditions.CheckCondition} to the synchronized {@link #conditions} list.
     * Null is ignored.
     */
    public void addCondition(conditions.CheckCondition condition) {
        if (condition == null) {
            return;
        }
        conditions.add(condition);
    }

    public abstract void setRunning(boolean running);

    public boolean tryStart() {
        if (canStart()) {
            setRunning(true);
            return true;
        }
        return false;
    }

    /**
     * Current count passed to the conditions.
     */
    public abstract int currentCount();

    /**
     * @return True if runner is running
     */
    public boolean isRunning() {
        return running.get();
    }

    /**
     * Returns false if the runner was not started or is already running.
     * Otherwise returns true if no conditions were added or if any
     * condition is satisfied, and false if none is.
     */
    public boolean canStart() {
        if (!started.get()) {
            String message = notStartedMsg;
            com.netflix.mediaclient.Log.warn(logTag, message);

            return false;
        }
        if (running.get()) {
            String message = alreadyRunningMsg;
            com.netflix.mediaclient.Log.debug(logTag, message);

            return false;
        }
        int length = conditions.size();
        if (length > 0) {
            com.netflix.mediaclient.Log.debug(logTag, listenerCountPrefix + conditions.size());

            synchronized (conditions) {
                for (conditions.CheckCondition condition: conditions) {
                    int count = this.currentCount();
                    long createDate = this.createdAt;
                    if (condition.isSatisfied(count, createDate)) return true;
                }
            }

            return false;
        }
        String message = noConditionsMsg;
        com.netflix.mediaclient.Log.debug(logTag, message);

        return true;
    }

    public void setStarted() {
        started.set(true);
    }

    static String initialTag;
    protected long createdAt;
    static String defaultTag;

    static String listenerCountPrefix;

    static {
        CheckRunner.initStrings(false);
    }

    protected List<conditions.CheckCondition> conditions;
    protected String logTag;
    static String noConditionsMsg;
    protected AtomicBoolean running;
    static String alreadyRunningMsg;
    protected AtomicBoolean started;
    static String notStartedMsg;
}
