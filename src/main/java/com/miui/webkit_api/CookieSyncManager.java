package com.miui.webkit_api;

import android.content.Context;

/**
 * Both static accessors share one cached instance, so whichever runs first decides where it came
 * from.
 */
public abstract class CookieSyncManager {

    private static CookieSyncManager instance;

    /**
     * Return a singleton instance of CookieSyncManager
     * @param context application context.
     */
    public static synchronized CookieSyncManager createInstance(Context context) {
        // Guarded by the class lock, so concurrent callers never create two instances; later
        // contexts are ignored once one exists.
        if (instance == null) {
            instance = WebViewFactoryRoot.getProvider().createCookieSyncManager(context);
        }
        return instance;
    }

    /**
     * Return the singleton instance of the CookieSyncManager, obtaining it from the
     * factory if it has not been created yet.
     * @return the singleton instance of CookieSyncManager.
     */
    public static synchronized CookieSyncManager getInstance() {
        // May fill the cache without a context, after which createInstance returns this same
        // object.
        if (instance == null) {
            instance = WebViewFactoryRoot.getProvider().getCookieSyncManager();
        }
        return instance;
    }

    public abstract void sync();

    public abstract void startSync();

    public abstract void stopSync();

    public abstract void run();

    public abstract void resetSync();

}
