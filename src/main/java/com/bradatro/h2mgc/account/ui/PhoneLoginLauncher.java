/*
 * Click handler that opens the phone quick-login screen from another login screen. It forwards the
 * page name, the visitor service token, the game info and the caller's own BIND_WX_MODE flag, then
 * closes the calling screen.
 */
package com.bradatro.h2mgc.account.ui;

import android.content.Intent;
import android.view.View;

import app.util.ScreenUtils;
import com.bradatro.h2mgc.util.LaunchUtils;

class PhoneLoginLauncher implements View.OnClickListener {
    final BaseLoginActivity activity;

    PhoneLoginLauncher(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so one burst of taps opens only one quick-login screen.
        if (ScreenUtils.isRapidClick()) {
            return;
        }

        final Intent intent = new Intent(activity, PhoneQuickLoginActivity.class);
        intent.putExtra("com.bradatro.h2mgc.rprt_from_app", activity.getPageName());
        intent.putExtra("tiny_game_visitor_serivice_token", activity.visitorServiceToken);
        intent.putExtra("pn_gm_nf", activity.openGameInfo);
        // The flag comes from the calling screen's launch intent and defaults to false, so the new
        // screen keeps the caller's bind mode.
        boolean isBindWeixin = activity.getIntent().getBooleanExtra("BIND_WX_MODE", false);
        intent.putExtra("BIND_WX_MODE", isBindWeixin);

        LaunchUtils.startActivitySafe(activity, intent);
        // The caller finishes right after the start request, so it does not stay under the
        // quick-login screen.
        activity.finishSelf();
    }
}
