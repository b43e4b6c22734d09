/*
 * Process-wide holder of a device token from TokenStore, created lazily with double-checked
 * locking. The constructor loads the token once. getToken reloads only while the cached value is
 * null or empty, so a failed or empty read is retried on the next call, and a non-empty value is
 * kept for the life of the process.
 */
package com.bradatro.h2mgc.account.xiaomi;

import app.util.AppContext;

import android.text.TextUtils;

import app.device.id.store.TokenStore;

public class TokenCache {
    private static volatile TokenCache instance;
    private String token;

    private TokenCache() {
        token = readToken();
    }

    public static TokenCache getInstance() {
        if (instance == null) {
            synchronized (TokenCache.class) {
                if (instance == null) {
                    instance = new TokenCache();
                }
            }
        }

        return instance;
    }

    private String readToken() {
        String token = null;
        try {
            TokenStore tokenStore = new TokenStore(AppContext.getAppContext());
            // An existing stored token wins. Otherwise the token is read and, when that read gives
            // a value, that value is written back.
            if (tokenStore.isPresent()) {
                token = tokenStore.get();
            } else {
                token = tokenStore.read();
                if (!TextUtils.isEmpty(token)) {
                    tokenStore.write(token);
                }
            }
        } catch (Throwable t) {
            // Any store error is printed and swallowed. The method then returns whatever was read,
            // often null, which getToken treats as empty.
            t.printStackTrace();
        }
        return token;
    }

    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = readToken();
        }
        return token;
    }
}
