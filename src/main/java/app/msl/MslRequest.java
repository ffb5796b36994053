/*
 * Holds the settings of one outgoing message as an immutable value that MslRequestBuilder fills
 * in, and answers the MessageSpec queries from those fields. The constructor turns null Booleans
 * and null headers into defaults. writeBody streams the raw bytes. lookup hands back the cache
 * entry only in one case. equals and hashCode cover all twelve fields, comparing and hashing the
 * byte array by content. toString joins the fields with labels that the static initializer loads
 * before first use.
 */
package app.msl;

import app.crypto.CryptoContextHolder;
import app.exchange.InboundHeader;
import model.Encodable;
import app.message.MessageObserver;
import app.message.MessageOutput;
import app.message.MessageSpec;
import app.message.UserEntity;
import app.state.RequestState;
import envelope.AbstractEnvelopeBuilder;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class MslRequest implements MessageSpec {

  /**
   * Loaded by initStrings through ClientBuilder.decrypt; only toString reads them.
   */
  static String followRedirectsLabel;
  static String toStringPrefix;
  static String headersLabel;
  static String cachedLabel;
  static String secureLabel;
  static String bytesLabel;
  static String bodyLabel;
  static String urlLabel;
  static String nameLabel;
  static String contextLabel;
  static String enabledLabel;
  static String cacheEntryLabel;
  public final boolean online;
  public final boolean followRedirects;
  public final boolean secure;
  public final String url;
  public final Encodable body;
  public final AbstractEnvelopeBuilder cacheEntry;
  /**
   * Kept as the reference passed in, so changes the caller makes to the array afterwards show
   * through here.
   */
  public final byte[] bytes;
  public final String name;
  public final MessageClient context;
  public final Map headers;
  public final boolean cached;
  public final boolean enabled;
  static {
    initStrings(false);
  }
  public static void initStrings(boolean fake) {
    if (fake)
      initStrings(false);
    bytesLabel = ClientBuilder.decrypt("");
    bodyLabel = ClientBuilder.decrypt("");
    cacheEntryLabel = ClientBuilder.decrypt("");
    urlLabel = ClientBuilder.decrypt("");
    secureLabel = ClientBuilder.decrypt("");
    nameLabel = ClientBuilder.decrypt("");
    cachedLabel = ClientBuilder.decrypt("");
    followRedirectsLabel = ClientBuilder.decrypt("");
    contextLabel = ClientBuilder.decrypt("");
    toStringPrefix = ClientBuilder.decrypt("");
    enabledLabel = ClientBuilder.decrypt("");
    headersLabel = ClientBuilder.decrypt("");
  }

  public MslRequest(Boolean online, Boolean followRedirects, Boolean secure, String url, Encodable body, AbstractEnvelopeBuilder cacheEntry, byte[] bytes, String name, MessageClient context, Map headers, boolean cached, boolean enabled) {
    // Null means "not set": online and followRedirects default to true, secure to false. A builder
    // with no setters called gives true, true, false, with cached and enabled false.
    this.online = online != null ? online.booleanValue() : true;
    this.followRedirects = followRedirects != null ? followRedirects.booleanValue() : true;
    this.secure = secure != null ? secure.booleanValue() : false;
    this.url = url;
    this.body = body;
    this.cacheEntry = cacheEntry;
    this.bytes = bytes;
    this.name = name;
    this.context = context;
    this.cached = cached;
    this.enabled = enabled;
    // A null map becomes an empty immutable map, so getHeaders never returns null.
    this.headers = headers != null ? headers : Collections.emptyMap();
  }

  @Override
  public final String getUrl() {
    return url;
  }

  @Override
  public final AbstractEnvelopeBuilder lookup(UserEntity userEntityName, boolean compressed, boolean mslPreviousRead) {
    // Gives the cache entry only when there is no user entity and mslPreviousRead is true;
    // compressed is not consulted. With a user entity, or mslPreviousRead false, the result is
    // null.
    return userEntityName != null || !mslPreviousRead ? null : cacheEntry;
  }

  @Override
  public final void readBody(InboundHeader mslHeader, InputStream in) {
  }

  @Override
  public final void writeBody(MessageOutput out) throws IOException {
    byte[] _bytes = bytes;
    if (_bytes != null) {
      out.write(_bytes, 0, _bytes.length);
      out.close();
    }
  }

  @Override
  public final void observe(MessageObserver observer, boolean stateModified) {
  }

  @Override
  public final boolean isFollowRedirects() {
    return followRedirects;
  }

  @Override
  public final boolean isSecure() {
    return secure;
  }

  @Override
  public final Set getCacheEntries() {
    // Casts the context to MslClientBase, so another MessageClient type throws ClassCastException
    // and a null context throws NullPointerException. Returns one element or none, depending on
    // whether crypto settings exist.
    CryptoContextHolder cryptoContext = ((MslClientBase) context).getCryptoSettings();
    return cryptoContext != null ? Collections.singleton(cryptoContext) : Collections.emptySet();
  }

  @Override
  public final String getName() {
    return name;
  }

  @Override
  public final Encodable getBody() {
    return body;
  }

  @Override
  public final boolean isCached() {
    return cached;
  }

  @Override
  public final boolean isNotCached() {
    return false;
  }

  @Override
  public final boolean isOnline() {
    return online;
  }

  @Override
  public final boolean isEnabled() {
    return enabled;
  }

  @Override
  public final RequestState getState() {
    return null;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof MslRequest))
      return false;
    MslRequest that = (MslRequest) o;
    if (this.online != that.online)
      return false;
    if (this.followRedirects != that.followRedirects)
      return false;
    if (this.secure != that.secure)
      return false;
    if (this.cached != that.cached)
      return false;
    if (this.enabled != that.enabled)
      return false;
    if (!(this.name == null ?
          that.name == null :
        this.name.equals(that.name)))
      return false;
    if (!(this.body == null ?
          that.body == null :
        this.body.equals(that.body)))
      return false;
    if (!(this.url == null ?
          that.url == null :
        this.url.equals(that.url)))
      return false;
    if (!(this.cacheEntry == null ?
          that.cacheEntry == null :
        this.cacheEntry.equals(that.cacheEntry)))
      return false;
    if (!Arrays.equals(this.bytes, that.bytes))
      return false;
    if (!(this.context == null ?
          that.context == null :
        this.context.equals(that.context)))
      return false;
    if (!(this.headers == null ?
          that.headers == null :
        this.headers.equals(that.headers)))
      return false;
    return true;
  }

  @Override
  public final int hashCode() {
    // Booleans add 79 or 97 and null references 43, each step multiplying by 59 with int overflow
    // wrapping. Worked example: online true gives 59 + 79 = 138; followRedirects true then gives
    // 138 × 59 + 79 = 8221.
    int result = 59 + (online ? 79 : 97);
    result = result * 59 + (followRedirects ? 79 : 97);
    result = result * 59 + (secure ? 79 : 97);
    result = result * 59 + (cached ? 79 : 97);
    result = result * 59 + (enabled ? 79 : 97);
    result = result * 59 + (name == null ? 43 : name.hashCode());
    result = result * 59 + (body == null ? 43 : body.hashCode());
    result = result * 59 + (url == null ? 43 : url.hashCode());
    result = result * 59 + (cacheEntry == null ? 43 : cacheEntry.hashCode());
    result = result * 59 + Arrays.hashCode(bytes);
    result = result * 59 + (context == null ? 43 : context.hashCode());
    result = result * 59 + (headers == null ? 43 : headers.hashCode());
    return result;
  }

  @Override
  public final Map getHeaders() {
    return headers;
  }

  @Override
  public String toString() {
    // Order: online, followRedirects, secure, cached, enabled, name, body, url, cacheEntry, bytes,
    // context, headers. Bytes print their contents through Arrays.toString.
    final StringBuilder sb = new StringBuilder(toStringPrefix);
    sb.append(online).append(followRedirectsLabel);
    sb.append(followRedirects).append(secureLabel);
    sb.append(secure).append(cachedLabel);
    sb.append(cached).append(enabledLabel);
    sb.append(enabled).append(nameLabel);
    sb.append(name).append(bodyLabel);
    sb.append(body).append(urlLabel);
    sb.append(url).append(cacheEntryLabel);
    sb.append(cacheEntry).append(bytesLabel);
    sb.append(Arrays.toString(bytes)).append(contextLabel);
    sb.append(context).append(headersLabel);
    sb.append(headers).append("");
    return sb.toString();
  }
}
