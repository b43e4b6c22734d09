/*
 * Runnable that asks the shared IpStrategy to update its config, but only if the network captured
 * at construction still matches the current one.
 */
package net.zendero;

import android.text.TextUtils;

import app.account.util.Log2;

class ConfigTask implements Runnable {
    final IpStrategy cache;
    final String network;

    ConfigTask(IpStrategy cache, String network) {
        this.cache = cache;
        this.network = network;
    }

    @Override
    public void run() {
        String currentNetwork = cache.getNetwork();
        // A mismatch only logs, and updateConfig is skipped.
        if (!TextUtils.equals(network, currentNetwork)) {
            Log2.log("IPStrategy",
                    String.format("config, network changed from %s to %s, will NOT update anything", network, currentNetwork));
            return;
        }
        cache.updateConfig();
    }

}
