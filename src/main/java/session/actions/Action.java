package session.actions;

/**
 * A server-sent action the client runs.
 */
public interface Action {
    void execute();
}
