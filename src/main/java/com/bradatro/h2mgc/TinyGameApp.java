package com.bradatro.h2mgc;

import android.app.Application;
import android.content.Context;

import app.net.http.ConfigCache;
import app.net.http.DataCache;
import app.util.AppContext;
import app.util.AsyncTaskRunner;
import app.util.BackgroundThread;
import app.util.MainHandler;

/**
 * The application: sets up the process-wide helpers before any screen runs.
 */
public class TinyGameApp extends Application {
    private static final String TAG = "TinyGame";
    private static final String CACHE_MAGIC = "tlnycgame";
    private static final String CACHE_KEY = "tinygamecenter";
    private static TinyGameApp instance;

    public static TinyGameApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this, (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0, TAG);
        MainHandler.init(this);
        BackgroundThread.init();
        AsyncTaskRunner.initPools();
        ConfigCache.init(this, CACHE_MAGIC, "tinygame_config", 1, CACHE_KEY);
        // No key the app writes starts with this prefix, so every stored entry loads.
        ConfigCache.getInstance().setPrefix("tmp_");
        ConfigCache.getInstance().load();
        DataCache.init(this, CACHE_MAGIC, "tinygame_data", 1, CACHE_KEY);
        // the saved account, read from ConfigCache
        com.bradatro.h2mgc.account.LoginManager.initialize(this);
        com.belsanex.pay.PayManager.getInstance().init(this);
        com.bradatro.h2mgc.util.DeviceInfo.init(this);
        com.bradatro.h2mgc.image.ImageUrl.init(this);
        if (com.bradatro.h2mgc.ui.PrivacyActivity.isPrivacyAgreed()) {
            initPush();
            // the saved whitelist, so that a game link that starts the process is checked against it
            com.bradatro.h2mgc.webkit.RefererManager.getInstance().refreshConfig();
        }
    }

    /**
     * Registers with the push service, which then sets the device and account aliases; only after
     * the privacy consent, since the aliases carry the device id.
     */
    private void initPush() {
        com.bradatro.h2mgc.mipush.PushManager.init(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

    /**
     * Called once the user agrees to the privacy terms.
     */
    public void onPrivacyAgreed() {
        // the device ids that wait for consent (the telephony id replaces the random one)
        com.bradatro.h2mgc.util.DeviceInfo.loadDeviceIds(this);
        initPush();
    }
}
