package app.route;

/**
 * Told of a client's exchanges.
 */
public class ExchangeListener {
}
