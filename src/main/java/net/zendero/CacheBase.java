/*
 * Base helpers for cache subclasses: an encoded account key, plus host writes to the storage
 * object that getStorage returns on each call.
 */
package net.zendero;

import app.account.util.FeatureFlags;

public class CacheBase {
    protected String getAccountKey() {
        return IdEncoder.encode(com.xiaomi.accountsdk.account.h.a());
    }

    protected void resetHost(String host) {
        // When the feature flag reports disabled, the host entry is left as it is.
        if (FeatureFlags.isDisabled()) {
            return;
        }
        getStorage().a(host, 0L);
    }

    protected void storeHostIp(String host, String ip) {
        getStorage().a(host, ip);
    }

    protected com.xiaomi.accountsdk.account.b.b_2 getStorage() {
        return com.xiaomi.accountsdk.account.b.b_2.a();
    }
}
