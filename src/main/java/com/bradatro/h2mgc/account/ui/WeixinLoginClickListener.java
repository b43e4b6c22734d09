/*
 * Starts WX login from a login page after checking for a rapid tap, an available WX app and a
 * network. It then saves the visitor token and game info, sends the auth request, reports the
 * click and closes the page.
 */
package com.bradatro.h2mgc.account.ui;

import android.view.View;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.wechat.WXApiManager;
import com.bradatro.h2mgc.account.xiaomi.AccountSessionStore;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import app.base.util.log.Logger;
import app.util.AppContext;
import app.util.NetworkUtils;
import app.util.ScreenUtils;

/**
 * 微信登录按钮的回调类
 */
class WeixinLoginClickListener implements View.OnClickListener {

    final BaseLoginActivity activity;

    WeixinLoginClickListener(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ScreenUtils.isRapidClick()) {
            return;
        }

        // Each failed check returns before anything is saved, so a blocked attempt leaves the
        // stored session and this page as they were.
        if (!WXApiManager.getInstance().isWxAvailable()) {
            GameCenterUtil.showToastById(R.string.install_weixin,
                    Toast.LENGTH_SHORT);
            Logger.debug("other login weixin is not installed");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
            GameCenterUtil.showToastById(R.string.no_network, Toast.LENGTH_SHORT);
            return;
        }

        // The token and game info are saved before the auth request and finishSelf, so they
        // outlive this activity, which closes right after the request.
        AccountSessionStore.getInstance().saveServiceToken(activity.visitorServiceToken);
        AccountSessionStore.getInstance().saveGameInfo(activity.openGameInfo);

        WXApiManager.getInstance().sendAuthRequest(
                "tiny_wx_login");
        ClickReporter.reportClick(activity.reportFrom, activity.getPageName(),
                "wx_login");
        activity.finishSelf();
    }
}
