/*
 * Runnable that pings two candidate IPs for a host through IpStrategy, then either saves the
 * returned IP or expires the host. The ping runs before the network check. A network change during
 * the ping therefore discards the result, and the callback is told of it.
 */
package net.zendero;

import android.text.TextUtils;
import android.util.Pair;

import app.account.util.Log2;

class PingTask implements Runnable {
    final IpStrategy cache;
    final String host;
    final String candidateA;
    final String candidateB;
    final IpStrategy.PingCallback callback;
    final String network;
    final long threshold;

    PingTask(IpStrategy cache, String host, String candidateA, String candidateB, IpStrategy.PingCallback callback,
            String network, long threshold) {
        this.cache = cache;
        this.host = host;
        this.candidateA = candidateA;
        this.candidateB = candidateB;
        this.callback = callback;
        this.network = network;
        this.threshold = threshold;
    }

    @Override
    public void run() {
        Pair<String, Long> ipTime = cache.pingCandidates(host, new String[]{candidateA, candidateB}, callback);
        String currentNetwork = cache.getNetwork();
        if (!TextUtils.equals(network, currentNetwork)) {
            callback.onNetworkChanged(network, currentNetwork);
            Log2.log("IPStrategy",
                    String.format("ping: network changed from %s to %s, will NOT update anything", network, currentNetwork));
            return;
        }
        // With no ping result there is nothing to save, so the host entry is expired.
        if (ipTime == null) {
            cache.expireHost(host);
        } else {
            // The callback receives the coefficient before the result is judged.
            callback.setTimeout(IpConfig.getPingTimeCoefficient());
            String ip = ipTime.first;
            // the measured ping time, scaled by the coefficient, must stay below the threshold
            long time = ipTime.second * IpConfig.getPingTimeCoefficient();
            // Example: a measured 40 with coefficient 2 gives 80. It is saved if the threshold is
            // 100 and expired if the threshold is 80, because the comparison is strict.
            if (time < threshold) {
                cache.saveIp(host, ip);
            } else {
                cache.expireHost(host);
            }
        }
    }

}
