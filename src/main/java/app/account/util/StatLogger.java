/*
 * A contract for building signed request URLs and for recording errors, messages, events and
 * requests; NoOpStatLogger implements it with null results and empty bodies.
 */
package app.account.util;

import java.util.List;
import java.util.Map;

public interface StatLogger {

  public String buildSignedUrl(final String originUrl, final Map<String, String> parameters,
                               final String method, final Map<String, String> cookies,
                               final Map<String, String> extraHeaders);

  /**
   * Like buildSignedUrl, but takes a headers map separate from extraHeaders.
   */
  public String buildSignedUrlWithHeaders(final String originUrl, final Map<String, String> parameters,
                               final String method, final Map<String, String> cookies,
                               final Map<String, String> headers,
                               final Map<String, String> extraHeaders);

  void logError(Exception e);

  void logMessage(String msgId);

  void logEvent(String name, int event);

  /**
   * Each header name maps to a list of values, while each param holds one value.
   */
  void logRequest(String host, String method, Map<String, List<String>> headers,
                  Map<String, String> params);
}
