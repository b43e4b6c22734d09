/*
 * Presents a platform android.webkit.WebViewDatabase as the library's WebViewDatabase, forwarding
 * each clear and has query unchanged to the wrapped instance.
 */
package com.miui.webkit_api.adapter;

import com.miui.webkit_api.WebViewDatabase;

public class WebViewDatabaseAdapter extends WebViewDatabase {

    /**
     * Every method dereferences this without a check, so the adapter must be built with a non-null
     * database; SystemWebViewFactory only builds it that way.
     */
    private android.webkit.WebViewDatabase database;

    public WebViewDatabaseAdapter(android.webkit.WebViewDatabase database) {
        this.database = database;
    }

    @Override
    public void clearFormData() {
        database.clearFormData();
    }

    @Override
    public void clearHttpAuthUsernamePassword() {
        database.clearHttpAuthUsernamePassword();
    }

    @Override
    public void clearUsernamePassword() {
        database.clearUsernamePassword();
    }

    @Override
    public boolean hasFormData() {
        // The result of each has query is exactly the platform's answer, with no caching in this
        // adapter.
        return database.hasFormData();
    }

    @Override
    public boolean hasHttpAuthUsernamePassword() {
        return database.hasHttpAuthUsernamePassword();
    }

    @Override
    public boolean hasUsernamePassword() {
        return database.hasUsernamePassword();
    }

}
