/*
 * In-memory store of IP lists and timestamps, keyed by a host and network pair. Both maps are
 * ConcurrentHashMaps, so threads can read and write them without extra locking, though each list
 * is stored as the same reference the caller passed. Every method treats a null key as a no-op or
 * a null result.
 */
package net.zendero;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class IpCache {
    private Map<CacheKey, List<String>> ipLists;
    private Map<CacheKey, Long> timestamps;

    IpCache() {
        ipLists = new ConcurrentHashMap<CacheKey, List<String>>();
        timestamps = new ConcurrentHashMap<CacheKey, Long>();
    }

    /**
     * Returns the head of the stored list, or null when the key is null or the list is missing or
     * empty.
     */
    String getFirstIp(CacheKey key) {
        if (key == null) {
            return null;
        }
        String ip = null;
        List<String> ips = getIpList(key);
        if (ips != null && ips.size() > 0) {
            ip = ips.get(0);
        }
        return ip;
    }

    void putTimestamp(CacheKey key, long timestamp) {
        if (key == null) {
            return;
        }
        timestamps.put(key, timestamp);
    }

    void putIp(CacheKey key, String ip) {
        if (key == null) {
            return;
        }
        // ConcurrentHashMap rejects null values, so a null ip removes the key's list instead of
        // storing null.
        if (ip == null) {
            ipLists.remove(key);
            return;
        }
        // A single ip is wrapped in a fresh one-element list so that getFirstIp and getIpList both
        // see it.
        List<String> ips = new ArrayList<String>();
        ips.add(ip);
        ipLists.put(key, ips);
    }

    void putIpList(CacheKey key, List<String> ips) {
        if (key == null) {
            return;
        }
        // A null list clears the entry for the same reason a null ip does.
        if (ips == null) {
            ipLists.remove(key);
            return;
        }
        ipLists.put(key, ips);
    }

    List<String> getIpList(CacheKey key) {
        if (key == null) {
            return null;
        }
        return ipLists.get(key);
    }

    Long getTimestamp(CacheKey key) {
        if (key == null) {
            return null;
        }
        return timestamps.get(key);
    }

    /**
     * Map key with null-safe equality on both fields; a null network and an empty network count as
     * different keys.
     */
    static class CacheKey {
        
        final String host;
        final String network;
        
        CacheKey(String host, String network) {
            this.host = host;
            this.network = network;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof CacheKey) {
                CacheKey other = (CacheKey) o;
                return TextUtils.equals(host, other.host) && TextUtils.equals(network, other.network);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Keys that are equal always hash alike: for example, host "a" with a null network
            // hashes as "a".hashCode(). Because the two hashes are summed, ("a","b") and ("b","a")
            // collide, which only shares a bucket.
            if (host == null && network == null) {
                return "null#null".hashCode();
            } else if (host == null || network == null) {
                return host != null ? host.hashCode() : network.hashCode();
            } else {
                return host.hashCode() + network.hashCode();
            }
        }

    }

}
