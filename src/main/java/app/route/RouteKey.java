package app.route;

/**
 * Names a route.
 */
public class RouteKey {
}
