/*
 * Two lookups that each take an IP string, and either may throw IpCacheException.
 */
package app.account.util;

import net.zendero.IpCacheException;

public interface RemoteApi {
  String fetchPrimary(String ip) throws IpCacheException;

  String fetchSecondary(String ip) throws IpCacheException;
}
