/*
 * Opens the password login page from another login page. It passes on the visitor token, this
 * page's name as the source, the game info and the WX bind flag, then reports the click and closes
 * the current page.
 */
package com.bradatro.h2mgc.account.ui;

import android.content.Intent;
import android.view.View;

import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.LaunchUtils;

class PasswordLoginClickListener implements View.OnClickListener {

    final BaseLoginActivity activity;

    PasswordLoginClickListener(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PasswordLoginActivity.class);
        intent.putExtra("tiny_game_visitor_serivice_token", activity.visitorServiceToken);
        // from app 需要一直传递过去
        intent.putExtra("com.bradatro.h2mgc.rprt_from_app", activity.getPageName());
        intent.putExtra("pn_gm_nf", activity.openGameInfo);

        // 需要往下传递绑定微信的标志位
        intent.putExtra("BIND_WX_MODE", activity.getIntent().getBooleanExtra("BIND_WX_MODE", false));
        LaunchUtils.startActivitySafe(activity, intent);
        ClickReporter.reportClick(activity.reportFrom, activity.getPageName(),
                "input_login_mi");
        activity.finishSelf();
    }
}
