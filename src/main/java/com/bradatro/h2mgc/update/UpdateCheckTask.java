package com.bradatro.h2mgc.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.bradatro.h2mgc.util.LaunchUtils;
import com.market.sdk.update.UpdateAgent;

/**
 * The app's self-update check, run when a push asks for it (tinygamecenter://upgrade): asks the
 * market's update service whether a newer version of this app is out and, when there is one, opens
 * the app's page in the market to install it.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, UpdateAgent.UpdateInfo> {
    private final Context context;

    public UpdateCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected UpdateAgent.UpdateInfo doInBackground(Void... params) {
        return UpdateAgent.check(context);
    }

    @Override
    protected void onPostExecute(UpdateAgent.UpdateInfo update) {
        if (update == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        LaunchUtils.startActivitySafe(context, intent);
    }
}
