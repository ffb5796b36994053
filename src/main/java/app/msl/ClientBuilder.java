/*
 * Collects configuration for a Client through chained setters and add methods, and build() turns
 * it into a Client. Route and interceptor entries are buffered in paired key and value lists,
 * appended in the iteration order of each map passed in, and build() packs each pair of lists into
 * a map chosen by entry count. The static initializer fills the labels used by toString and the
 * messages for null maps, decoding each one through decrypt and its shared key table. build() can
 * be called more than once, and each call reads the fields as they stand at that moment.
 */
package app.msl;

import encoding.EncodingFormat;
import encoding.MessageEncoder;
import app.interceptor.Interceptor;
import app.interceptor.InterceptorKey;
import app.proxy.ProxyPolicy;
import handle.ResourceHandle;
import keystore.ResourceRegistry;
import response.EntityAuthData;
import app.route.ExchangeListener;
import app.route.Route;
import app.route.RouteKey;
import app.msl.Dispatcher;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ClientBuilder {

  static String interceptorValuesLabel;
  static String toStringPrefix;
  static String listenerLabel;
  static String encodingFormatsLabel;
  static String nullInterceptorsMessage;
  static String routeValuesLabel;
  static String contextLabel;
  static String nullRoutesMessage;
  static String eventListenerLabel;
  static String dispatcherLabel;
  static String routeKeysLabel;
  static String messageEncoderLabel;
  static String poolLabel;
  static String proxySelectorLabel;
  static String randomLabel;
  static String interceptorKeysLabel;
  private Clock clock;
  private Random random;
  private ResourceHandle pool;
  private Dispatcher dispatcher;
  private ExchangeListener eventListener;
  /**
   * routeKeys and routeValues are created together and appended together, so index i in one always
   * pairs with index i in the other. Both stay null until the first addRoutes call.
   */
  private ArrayList<RouteKey> routeKeys;
  private ArrayList<Route> routeValues;
  /**
   * Paired the same way as the route lists, and both stay null until the first addInterceptors
   * call.
   */
  private ArrayList<InterceptorKey> interceptorKeys;
  private ArrayList<Interceptor> interceptorValues;
  private ProxyPolicy proxySelector;
  private ClientContext context;
  private ClientListener listener;
  private MessageEncoder messageEncoder;
  private Set<EncodingFormat> encodingFormats;
  private EntityAuthData entityAuth;
  private ResourceRegistry keyStore;
  static {
    initStrings(false);
  }
  /**
   * With fake set to true, the nested call assigns every field and the statements below then
   * assign them again from the same inputs. Either way, each field ends up holding decrypt of its
   * constant.
   */
  public static void initStrings(boolean fake) {
    if (fake)
      initStrings(false);
    nullInterceptorsMessage = ClientBuilder.decrypt("");
    interceptorValuesLabel = ClientBuilder.decrypt("");
    routeValuesLabel = ClientBuilder.decrypt("");
    toStringPrefix = ClientBuilder.decrypt("");
    listenerLabel = ClientBuilder.decrypt("");
    encodingFormatsLabel = ClientBuilder.decrypt("");
    contextLabel = ClientBuilder.decrypt("");
    nullRoutesMessage = ClientBuilder.decrypt("");
    eventListenerLabel = ClientBuilder.decrypt("");
    dispatcherLabel = ClientBuilder.decrypt("");
    routeKeysLabel = ClientBuilder.decrypt("");
    messageEncoderLabel = ClientBuilder.decrypt("");
    poolLabel = ClientBuilder.decrypt("");
    proxySelectorLabel = ClientBuilder.decrypt("");
    randomLabel = ClientBuilder.decrypt("");
    interceptorKeysLabel = ClientBuilder.decrypt("");
  }
  
  /**
   * Has no initializer, so the table that decrypt builds during the static block is not reset
   * afterward. Once created, it is shared by all later calls.
   */
  public static char[] keyTable;
  // Decodes obfuscated string constants by XOR with a lazily generated key table.
  public static String decrypt(String ciphertext) {
    // Each entry is the running value k reduced mod 63, so entries range from 0 to 62. For
    // example, i=0 gives k=((3^0)+116+3)%63=122%63=59.
    if(keyTable == null) { keyTable = new char[32767]; int k = 3; for(int i=0;i<32767;i++) { k = ((k ^ i) + 0x74 + k) % 63; keyTable[i] = (char) k; } }
    char[] _output = new char[ciphertext.length()]; char[] chars = ciphertext.toCharArray();
    // Position i is XORed with keyTable[i], so input longer than 32767 chars throws
    // ArrayIndexOutOfBoundsException. Applying decrypt twice restores the input.
    for(int i=0;i<ciphertext.length();i++) { _output[i] += (chars[i] ^ keyTable[i]); }
    return new String(_output);
  }

  /**
   * Appends rather than replaces, so repeated calls accumulate entries. A null map throws
   * NullPointerException before any list is created.
   */
  public ClientBuilder addRoutes(Map<? extends RouteKey, ? extends Route> map) {
    if (map == null)
      throw new NullPointerException(nullRoutesMessage);
    if (routeKeys == null) {
      routeKeys = new ArrayList<RouteKey>();
      routeValues = new ArrayList<Route>();
    }
    for (Map.Entry<? extends RouteKey, ? extends Route> entry : map.entrySet()) {
      routeKeys.add(entry.getKey());
      routeValues.add(entry.getValue());
    }
    return this;
  }

  public ClientBuilder setEntityAuth(EntityAuthData entityAuth) {
    this.entityAuth = entityAuth;
    return this;
  }

  public ClientBuilder setKeyStore(ResourceRegistry keyStore) {
    this.keyStore = keyStore;
    return this;
  }

  public ClientBuilder setEncodingFormats(Set<EncodingFormat> encodingFormats) {
    this.encodingFormats = encodingFormats;
    return this;
  }

  public ClientBuilder setEventListener(ExchangeListener eventListener) {
    this.eventListener = eventListener;
    return this;
  }

  public ClientBuilder setMessageEncoder(MessageEncoder messageEncoder) {
    this.messageEncoder = messageEncoder;
    return this;
  }

  public ClientBuilder setProxySelector(ProxyPolicy proxySelector) {
    this.proxySelector = proxySelector;
    return this;
  }

  public Client build() {
    Map<RouteKey, Route> routesMap;
    // Zero, one or many buffered routes select emptyMap, singletonMap or a LinkedHashMap that
    // keeps insertion order. If the same key was added twice, the LinkedHashMap keeps the first
    // insertion position but the later value wins.
    switch (routeKeys == null ? 0 : routeKeys.size()) {
    case 0:
      routesMap = Collections.emptyMap();
      break;
    case 1:
      routesMap =
          Collections.singletonMap(routeKeys.get(0), routeValues.get(0));
      break;
    default:
      // Initial capacity is 1 + n + (n-3)/3 with integer division: n=6 gives 8 and n=2 gives 3. At
      // 1<<30 entries or more, Integer.MAX_VALUE is used instead.
      routesMap =
          new LinkedHashMap<RouteKey, Route>(routeKeys.size() < 1 << 30 ? 1
              + routeKeys.size() + (routeKeys.size() - 3) / 3 : Integer.MAX_VALUE);
      for (int i = 0, size = routeKeys.size(); i < size; i++)
        routesMap.put(routeKeys.get(i), routeValues.get(i));
      // Wrapped as unmodifiable, so nothing holding this reference can alter the map.
      routesMap = Collections.unmodifiableMap(routesMap);
    }
    Map<InterceptorKey, Interceptor> interceptorsMap;
    // Same three-way packing as for routes, using the interceptor lists.
    switch (interceptorKeys == null ? 0 : interceptorKeys.size()) {
    case 0:
      interceptorsMap = Collections.emptyMap();
      break;
    case 1:
      interceptorsMap =
          Collections.singletonMap(interceptorKeys.get(0), interceptorValues.get(0));
      break;
    default:
      interceptorsMap =
          new LinkedHashMap<InterceptorKey, Interceptor>(
              interceptorKeys.size() < 1 << 30 ? 1
                  + interceptorKeys.size() + (interceptorKeys.size() - 3) / 3
                  : Integer.MAX_VALUE);
      for (int i = 0, size = interceptorKeys.size(); i < size; i++)
        interceptorsMap.put(interceptorKeys.get(i), interceptorValues.get(i));
      interceptorsMap = Collections.unmodifiableMap(interceptorsMap);
    }
    // entityAuth and keyStore are not constructor arguments, so they are assigned on the Client
    // fields right after construction.
    Client client = new Client(clock, random, pool, dispatcher, eventListener,
        routesMap, interceptorsMap, proxySelector, messageEncoder,
        encodingFormats);
    client.entityAuth = entityAuth;
    client.keyStore = keyStore;
    return client;
  }

  /**
   * Mirrors addRoutes: it appends in entrySet order across calls and rejects a null map with
   * nullInterceptorsMessage.
   */
  public ClientBuilder addInterceptors(
      Map<? extends InterceptorKey, ? extends Interceptor> map) {
    if (map == null)
      throw new NullPointerException(nullInterceptorsMessage);
    if (interceptorKeys == null) {
      interceptorKeys = new ArrayList<InterceptorKey>();
      interceptorValues = new ArrayList<Interceptor>();
    }
    for (Map.Entry<? extends InterceptorKey, ? extends Interceptor> entry : map.entrySet()) {
      interceptorKeys.add(entry.getKey());
      interceptorValues.add(entry.getValue());
    }
    return this;
  }

  @Override
  public String toString() {
    // Each field value is followed by the label for the next field, so the label order must match
    // the field order here.
    final StringBuilder sb = new StringBuilder(toStringPrefix);
    sb.append(clock).append(randomLabel);
    sb.append(random).append(poolLabel);
    sb.append(pool).append(dispatcherLabel);
    sb.append(dispatcher).append(eventListenerLabel);
    sb.append(eventListener).append(routeKeysLabel);
    sb.append(routeKeys).append(routeValuesLabel);
    sb.append(routeValues).append(interceptorKeysLabel);
    sb.append(interceptorKeys).append(interceptorValuesLabel);
    sb.append(interceptorValues).append(proxySelectorLabel);
    sb.append(proxySelector).append(contextLabel);
    sb.append(context).append(listenerLabel);
    sb.append(listener).append(messageEncoderLabel);
    sb.append(messageEncoder).append(encodingFormatsLabel);
    sb.append(encodingFormats).append("");
    return sb.toString();
  }
}
