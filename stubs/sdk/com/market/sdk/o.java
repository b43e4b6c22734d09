// Stand-in for the app-market SDK's client factory (called under its renamed name com.market.sdk.o):
// the market client exists only when the market app is installed, as the PackageManager says.
package com.market.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class o {
    static final String MARKET_PACKAGE = "com.xiaomi.market";

    private final Context context;

    private o(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static o a(Context context) {
        return new o(context);
    }

    /** The market client, or null when the market app is not installed. */
    public h a() {
        try {
            context.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
            return new h(context);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
