// Stand-in for the app-market SDK's client (called under its renamed name com.market.sdk.h):
// hands the ad's market argument to the installed market app as a view intent.
package com.market.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class h {
    private final Context context;

    h(Context context) {
        this.context = context;
    }

    /** Opens the market on the given argument (a market URI); false when the market cannot take it. */
    public boolean a(String argument) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(argument));
            intent.setPackage(o.MARKET_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
