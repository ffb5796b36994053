package app.route;

/**
 * Where messages of a kind are posted.
 */
public class Route {
}
