/*
 * Collects the settings of an MslRequest through chained setters, each returning this; build
 * passes the current fields to the MslRequest constructor, which applies the defaults. online,
 * secure, name and headers have no setter here. Every build therefore gets online true, secure
 * false, a null name and empty headers. The builder can be reused, and each build makes a new
 * request.
 */
package app.msl;

import model.Encodable;
import handle.ResourceHandle;
import envelope.AbstractEnvelopeBuilder;
import java.util.Arrays;
import java.util.Map;

public class MslRequestBuilder {

  static String contextLabel;
  static String enabledLabel;
  static String cacheEntryLabel;
  static String followRedirectsLabel;
  static String toStringPrefix;
  static String headersLabel;
  static String cachedLabel;
  static String secureLabel;
  static String bytesLabel;
  static String bodyLabel;
  static String urlLabel;
  static String nameLabel;
  /**
   * Boxed so that "unset" stays null and the request's constructor can pick the default.
   */
  private Boolean online;
  private Boolean followRedirects;
  private Boolean secure;
  private String url;
  private Encodable body;
  private AbstractEnvelopeBuilder cacheEntry;
  private byte[] bytes;
  private String name;
  private MessageClient context;
  private Map<String, ResourceHandle> headers;
  private boolean cached;
  private boolean enabled;
  static {
    initStrings(false);
  }
  public static void initStrings(boolean fake) {
    if (fake)
      initStrings(false);
    contextLabel = ClientBuilder.decrypt("");
    enabledLabel = ClientBuilder.decrypt("");
    cacheEntryLabel = ClientBuilder.decrypt("");
    followRedirectsLabel = ClientBuilder.decrypt("");
    toStringPrefix = ClientBuilder.decrypt("");
    headersLabel = ClientBuilder.decrypt("");
    cachedLabel = ClientBuilder.decrypt("");
    secureLabel = ClientBuilder.decrypt("");
    bytesLabel = ClientBuilder.decrypt("");
    bodyLabel = ClientBuilder.decrypt("");
    urlLabel = ClientBuilder.decrypt("");
    nameLabel = ClientBuilder.decrypt("");
  }

  public MslRequestBuilder setContext(MessageClient context) {
    this.context = context;
    return this;
  }

  public MslRequestBuilder setFollowRedirects(Boolean followRedirects) {
    this.followRedirects = followRedirects;
    return this;
  }

  public MslRequestBuilder setUrl(String url) {
    this.url = url;
    return this;
  }

  public MslRequestBuilder setBody(Encodable body) {
    this.body = body;
    return this;
  }

  public MslRequestBuilder setCacheEntry(AbstractEnvelopeBuilder cacheEntry) {
    this.cacheEntry = cacheEntry;
    return this;
  }

  public MslRequestBuilder setEnabled(boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  public MslRequestBuilder setBytes(byte[] bytes) {
    this.bytes = bytes;
    return this;
  }

  /**
   * Does no checks; the same bytes array and context go to every request built, so later builds
   * share them.
   */
  public MslRequest build() {
    return new MslRequest(online, followRedirects, secure, url, body, cacheEntry,
        bytes, name, context, headers, cached, enabled);
  }

  public MslRequestBuilder setCached(boolean cached) {
    this.cached = cached;
    return this;
  }

  @Override
  public String toString() {
    // Unset Boolean fields print as null here, while the built request shows their defaults. The
    // field order also differs from MslRequest.toString.
    final StringBuilder sb = new StringBuilder(toStringPrefix);
    sb.append(online).append(followRedirectsLabel);
    sb.append(followRedirects).append(secureLabel);
    sb.append(secure).append(urlLabel);
    sb.append(url).append(bodyLabel);
    sb.append(body).append(cacheEntryLabel);
    sb.append(cacheEntry).append(bytesLabel);
    sb.append(Arrays.toString(bytes)).append(nameLabel);
    sb.append(name).append(contextLabel);
    sb.append(context).append(headersLabel);
    sb.append(headers).append(cachedLabel);
    sb.append(cached).append(enabledLabel);
    sb.append(enabled).append("");
    return sb.toString();
  }
}
