/*
 * Opens the phone registration page with this page's name, the visitor token and the game info,
 * then closes the current page.
 */
package com.bradatro.h2mgc.account.ui;

import android.content.Intent;
import android.view.View;

import app.util.ScreenUtils;
import com.bradatro.h2mgc.util.LaunchUtils;

/**
 * 注册按钮的回调类
 */
class PhoneRegisterClickListener implements View.OnClickListener {

    final BaseLoginActivity activity;

    PhoneRegisterClickListener(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A rapid repeat tap returns before any intent is built, so a quick double tap does not
        // launch the page twice.
        if (ScreenUtils.isRapidClick()) {
            return;
        }
        Intent intent = new Intent(activity, PhoneRegisterActivity.class);
        intent.putExtra("com.bradatro.h2mgc.rprt_from_app", activity.getPageName());
        intent.putExtra("tiny_game_visitor_serivice_token", activity.visitorServiceToken);
        intent.putExtra("pn_gm_nf", activity.openGameInfo);
        LaunchUtils.startActivitySafe(activity, intent);
        activity.finishSelf();
    }
}
