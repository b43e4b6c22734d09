/*
 * Starts the login-risk verification screen from the given activity. With no network it shows a
 * short no-network toast and returns without launching. Otherwise it puts the verification URL,
 * report source, visitor token and game info into the intent as extras and starts it through
 * LaunchUtils.startActivitySafe.
 */
package com.bradatro.h2mgc.account.xiaomi;

import app.util.AppContext;
import app.util.NetworkUtils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.ui.LoginRiskActivity;
import com.bradatro.h2mgc.data.OpenGameInfo;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;

public class LoginRiskLauncher {

    public static void launch(Activity activity, String gcUrl, String reportFrom,
                               String visitorToken, OpenGameInfo gameInfo) {

        if (!NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
            GameCenterUtil.showToastById(R.string.no_network, Toast.LENGTH_SHORT);
            return;
        }

        Intent loginIntent = new Intent(activity, LoginRiskActivity.class);
        loginIntent.putExtra("tiny_gc_url", gcUrl);
        loginIntent.putExtra("com.bradatro.h2mgc.rprt_from_app", reportFrom);
        loginIntent.putExtra("tiny_game_visitor_serivice_token", visitorToken);
        loginIntent.putExtra("pn_gm_nf", gameInfo);

        LaunchUtils.startActivitySafe(activity, loginIntent);
    }
}
