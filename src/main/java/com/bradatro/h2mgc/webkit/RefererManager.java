/*
 * Process-wide store of URL prefix mappings and prefix whitelist entries, plus the host check that
 * decides which URLs are accepted. Whitelist entries come in through addWhitelist, and
 * refreshConfig starts a WhiteListLoader in the background.
 */
package com.bradatro.h2mgc.webkit;

import android.net.Uri;
import android.text.TextUtils;

import app.util.AsyncTaskRunner;
import app.base.util.log.Logger;

import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.whitelist.WhiteListLoader;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RefererManager {
    private ArrayList<String> whitelist;
    private ConcurrentMap<String, String> urlMappings;

    private volatile static RefererManager instance;

    private RefererManager() {
        // singleton
    }

    /**
     * Double-checked locking. The volatile field lets threads that skip the lock still see a fully
     * built instance.
     */
    public static RefererManager getInstance() {
        if (instance == null) {
            synchronized (RefererManager.class) {
                if (instance == null) {
                    instance = new RefererManager();
                }
            }
        }

        return instance;
    }

    /**
     * Matches the whole URL, not just the host, by prefix against each non-empty entry. A null or
     * empty list matches nothing.
     */
    private boolean matchesWhitelist(String url) {
        if (TextUtils.isEmpty(url) ||
                GameCenterUtil.isListEmpty(whitelist)) {
            return false;
        }

        for (String item : whitelist) {
            if (!TextUtils.isEmpty(item) && url.startsWith(item)) {
                return true;
            }
        }
        return false;
    }

    public String findMapping(String url) {
        if (TextUtils.isEmpty(url) ||
                urlMappings == null || urlMappings.size() == 0) {
            return null;
        }

        for (String item : urlMappings.keySet()) {
            if (url.startsWith(item)) {
                return urlMappings.get(item);
            }
        }
        return null;
    }

    /**
     * Empty prefixes are ignored, and putting the same fromPrefix again replaces its target.
     */
    public void putMapping(String fromPrefix, String toPrefix) {
        if (TextUtils.isEmpty(fromPrefix) || TextUtils.isEmpty(toPrefix)) {
            return;
        }

        if (urlMappings == null) {
            urlMappings = new ConcurrentHashMap<String, String>();
        }
        urlMappings.put(fromPrefix, toPrefix);
    }

    /**
     * Only appends, so duplicates stay and no entry is ever removed.
     */
    public void addWhitelist(ArrayList<String> urls) {
        if (GameCenterUtil.isListEmpty(urls)) {
            return;
        }

        if (whitelist == null) {
            whitelist = new ArrayList<String>();
        }
        whitelist.addAll(urls);
    }

    public void refreshConfig() {
        AsyncTaskRunner.executeOnBackupSafely(new WhiteListLoader(true), new Void[0]);
    }

    /**
     * The URL is trimmed before parsing, and one with no host is rejected. Suffix checks include
     * the leading dot, so a host only matches a listed domain or its subdomains. The two bare
     * domains are matched by exact equality, and the whitelist is the last fallback.
     */
    public boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        url = url.trim();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            Logger.error("webkit host=" + host);
            return  host.endsWith(".mi.com") ||
                    host.endsWith(".xiaomi.com") ||
                    host.endsWith(".wali.com") ||
                    host.endsWith(".xiaomi.net") ||
                    host.endsWith(".duokan.com") ||
                    host.endsWith(".miui.com") ||
                    host.endsWith(".mipay.com") ||
                    host.endsWith(".duokanbox.com") ||
                    TextUtils.equals(host, "mi.com") ||
                    TextUtils.equals(host, "xiaomi.com") ||
                    host.endsWith(".gov.cn") ||
                    host.endsWith(".alipay.com") ||
                    host.endsWith(".tenpay.com") ||
                    matchesWhitelist(url);
        } catch (Exception e) {
            // Parse errors are logged and fall through to false.
            Logger.warn("", e);
        }
        return false;
    }
}
