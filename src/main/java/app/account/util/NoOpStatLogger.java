/*
 * A StatLogger that discards everything: both URL builders return null, and every logging method
 * has an empty body. It is the starting logger that IpStrategy hands out.
 */
package app.account.util;

import java.util.List;
import java.util.Map;

final class NoOpStatLogger implements StatLogger {
  @Override
  public String buildSignedUrl(final String originUrl, final Map<String, String> parameters,
                               final String method, final Map<String, String> cookies,
                               final Map<String, String> extraHeaders) {
    // Callers get null back, not the original URL.
    return null;
  }

  @Override
  public String buildSignedUrlWithHeaders(final String originUrl, final Map<String, String> parameters,
                                          final String method, final Map<String, String> cookies,
                                          final Map<String, String> headers,
                                          final Map<String, String> extraHeaders) {
    // Gives null as well, whatever headers are passed.
    return null;
  }

  @Override
  public void logError(Exception e) {

  }

  @Override
  public void logMessage(String msgId) {

  }

  @Override
  public void logEvent(String name, int event) {

  }

  @Override
  public void logRequest(String host, String method, Map<String, List<String>> headers,
                         Map<String, String> params) {

  }
}
