package com.bradatro.h2mgc;

import android.content.res.Configuration;
import android.provider.Settings;

/**
 * Display settings of the device that the screens style themselves by.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public boolean isDarkMode() {
        int mode = TinyGameApp.getInstance().getResources().getConfiguration().uiMode;
        return (mode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * True when the system navigates by full-screen gestures, with no navigation bar.
     */
    public boolean isFullScreen() {
        return Settings.Global.getInt(TinyGameApp.getInstance().getContentResolver(), "force_fsg_nav_bar", 0) == 1;
    }

    public int getScreenHeight() {
        return TinyGameApp.getInstance().getResources().getDisplayMetrics().heightPixels;
    }
}
