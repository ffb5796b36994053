/*
 * A client context that holds what the message layer needs. The constructor sets its final fields
 * once; entityAuth and keyStore are assigned later. As an EnvelopeContext it looks up user
 * authentication identities in the shared Identity registry and gives out keyStore as its handle
 * store.
 */
package app.msl;

import app.interceptor.Interceptor;
import app.interceptor.InterceptorKey;
import app.proxy.ProxyPolicy;
import app.route.ExchangeListener;
import app.route.Route;
import app.route.RouteKey;
import context.EnvelopeContext;
import encoding.EncodingFormat;
import encoding.MessageEncoder;
import envelope.Identity;
import handle.ResourceHandle;
import keystore.ResourceRegistry;
import response.EntityAuthData;

import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The client context a {@link ClientBuilder} makes: the device's entity authentication, the key store,
 * the encoder and accepted formats, and the routes and interceptors of its messages.
 */
public final class Client implements EnvelopeContext {
    public final Clock clock;
    public final Random random;
    public final ResourceHandle pool;
    public final Dispatcher dispatcher;
    public final ExchangeListener eventListener;
    public final Map<RouteKey, Route> routes;
    public final Map<InterceptorKey, Interceptor> interceptors;
    public final ProxyPolicy proxySelector;
    public final MessageEncoder messageEncoder;
    public final Set<EncodingFormat> encodingFormats;
    /**
     * The constructor does not set these two fields. They stay null until assigned, so
     * getHandleStore returns null before then.
     */
    public EntityAuthData entityAuth;
    public ResourceRegistry keyStore;

    /**
     * Stores each collaborator as passed, with no null checks.
     */
    public Client(Clock clock, Random random, ResourceHandle pool, Dispatcher dispatcher, ExchangeListener eventListener,
                  Map<RouteKey, Route> routes, Map<InterceptorKey, Interceptor> interceptors, ProxyPolicy proxySelector,
                  MessageEncoder messageEncoder, Set<EncodingFormat> encodingFormats) {
        this.clock = clock;
        this.random = random;
        this.pool = pool;
        this.dispatcher = dispatcher;
        this.eventListener = eventListener;
        this.routes = routes;
        this.interceptors = interceptors;
        this.proxySelector = proxySelector;
        this.messageEncoder = messageEncoder;
        this.encodingFormats = encodingFormats;
    }

    @Override
    public Identity findIdentity(String name) {
        // Holds the registry's monitor for the lookup. The result is cast to Identity, so an entry
        // of another type throws ClassCastException.
        synchronized (Identity.registry) {
            return (Identity) Identity.registry.get(name);
        }
    }

    /** Every registered user authentication scheme is served as is. */
    @Override
    public void resolveIdentity(Identity identity) {
    }

    @Override
    public ResourceRegistry getHandleStore() {
        // Returns whatever keyStore holds at the time of the call.
        return keyStore;
    }
}
