package app.msl;

/**
 * Runs a client's exchanges (one at a time here).
 */
public class Dispatcher {
}
