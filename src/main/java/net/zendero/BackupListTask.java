/*
 * Runnable that refreshes a host's backup IP list only while the network it was built for is still
 * current. On a match it reads the host's list from the shared IpStrategy, schedules backups from
 * that list, then stores the list for that network.
 */
package net.zendero;

import android.text.TextUtils;

import java.util.List;

import app.account.util.Log2;

class BackupListTask implements Runnable {
    final IpStrategy cache;
    final String host;
    final String network;

    BackupListTask(IpStrategy cache, String network, String host) {
        this.cache = cache;
        this.network = network;
        this.host = host;
    }

    @Override
    public void run() {
        String currentNetwork = cache.getNetwork();
        // A network change cancels any scheduled backup and stores nothing, so no list is filed
        // under a network it was not read on.
        if (!TextUtils.equals(network, currentNetwork)) {
            Log2.log("IPStrategy",
                    String.format("backupList: network changed from %s to %s, will NOT update anything", network, currentNetwork));
            new IpStrategy.BackupScheduler().cancel();
            return;
        }
        List<String> ips = cache.getHostIpList(host);
        new IpStrategy.BackupScheduler().schedule(ips);
        cache.updateBackupList(host, currentNetwork, ips);
    }

}
