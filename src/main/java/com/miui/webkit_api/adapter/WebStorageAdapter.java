/*
 * Exposes a platform WebStorage through the library's WebStorage type. Deletion and quota-setting
 * calls go straight to the wrapped android.webkit instance. The three asynchronous queries first
 * wrap the library callback in a ValueCallbackWrapper, because the platform methods take their own
 * callback type.
 */
package com.miui.webkit_api.adapter;

import com.miui.webkit_api.ValueCallback;
import com.miui.webkit_api.WebStorage;

import java.util.Map;

public class WebStorageAdapter extends WebStorage {
    private android.webkit.WebStorage delegate;

    public WebStorageAdapter(android.webkit.WebStorage delegate){
        this.delegate = delegate;
    }

    @Override
    public void deleteAllData() {
        delegate.deleteAllData();
    }

    @Override
    public void deleteOrigin(String origin) {
        delegate.deleteOrigin(origin);
    }

    @Override
    public void getOrigins(final ValueCallback<Map> callback) {
        // A null callback is passed on as null rather than wrapped. The same check guards the
        // quota and usage queries below.
        delegate.getOrigins(callback == null ? null : new ValueCallbackWrapper<Map>(callback));
    }

    @Override
    public void getQuotaForOrigin(String origin, ValueCallback<Long> callback) {
        delegate.getQuotaForOrigin(origin, callback == null ? null : new ValueCallbackWrapper<Long>(callback));
    }

    @Override
    public void getUsageForOrigin(String origin, ValueCallback<Long> callback) {
        delegate.getUsageForOrigin(origin, callback == null ? null : new ValueCallbackWrapper<Long>(callback));
    }

    @Override
    public void setQuotaForOrigin(String origin, long quota) {
        delegate.setQuotaForOrigin(origin, quota);
    }
}
