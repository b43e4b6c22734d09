/*
 * Backs the library CookieManager with the platform CookieManager given at construction. Both
 * calls pass straight through, so cookies set here land in the platform's store.
 */
package com.miui.webkit_api.adapter;

import com.miui.webkit_api.CookieManager;

/**
 * Forwards each call to the platform CookieManager.
 */
class CookieManagerAdapter extends CookieManager {
    private android.webkit.CookieManager delegate;

    CookieManagerAdapter(android.webkit.CookieManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setAcceptCookie(boolean accept) {
        delegate.setAcceptCookie(accept);
    }

    @Override
    public void setCookie(String url, String value) {
        delegate.setCookie(url, value);
    }
}
