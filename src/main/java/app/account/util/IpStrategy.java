/*
 * Exposes a shared StatLogger that starts as the no-op implementation.
 */
package app.account.util;

public class IpStrategy {
  private static StatLogger logger = new NoOpStatLogger();

  public static StatLogger getLogger() {
    return logger;
  }
}
