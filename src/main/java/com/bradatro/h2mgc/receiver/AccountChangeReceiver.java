/*
 * Listens for account-update broadcasts. When an account of one fixed type reports update type 1
 * while the app uses the system account, it removes the stored session and account id and clears
 * the held account. It then blanks two login cookies on the game pages and announces the log-off
 * through EventPoster and EventBus.
 */
package com.bradatro.h2mgc.receiver;

import app.base.util.log.Logger;
import app.net.http.ConfigCache;
import app.util.AppContext;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.event.EventPoster;
import com.bradatro.h2mgc.event.LabelEvent;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Receive account change broadcast and clear the cached account info and cookies.
 */
public class AccountChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, which never matches type 1, the only type handled.
        int type = intent.getIntExtra("extra_update_type", -1);
        Logger.info("account change type=" + type);
        Account account = intent.getParcelableExtra("extra_account");
        // TextUtils.equals tolerates a null type; accounts of any other type are ignored.
        if (account != null && TextUtils.equals(account.type, "com.xiaomi")) {
            if (type == 1) {
                if (!LoginManager.getInstance().isUsingSystemAccount()) {
                    // current account isn't system account, ignore this event
                    Logger.info("none system account");
                    return;
                }
                // These keys and the account LoginManager holds (the page's cookie sync reads it) are
                // the login state; all must go together or a partial session remains.
                ConfigCache.getInstance().delete("session");
                ConfigCache.getInstance().delete("appAccountId");
                LoginManager.getInstance().saveAccountInfo(null);
                // Called once after all the removals, so a single save covers them.
                ConfigCache.getInstance().saveAsync();

                // clear cookie
                try {
                    // Before Lollipop, CookieSyncManager must be created before CookieManager is
                    // used, and its sync() below writes the cookies out; later versions need
                    // neither call.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.createInstance(AppContext.getAppContext());
                    }
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    String[] urlArray = {
                        "https://pages.example/game/platform/index.html?t=tiny",
                        "https://pages.example/game/platform/index.html"};
                    for (String one : urlArray) {
                        // Setting each cookie with an empty value overwrites any stored
                        // serviceToken and uuid for both page URLs, with and without the query
                        // string, so the page no longer sees the old login.
                        cookieManager.setCookie(one, "serviceToken=");
                        cookieManager.setCookie(one, "uuid=");
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.getInstance().sync();
                    }
                    // The log-off is announced only after the cookies are cleared; an exception
                    // above skips both posts.
                    EventPoster.postMessage(2, "");
                    EventBus.getDefault().post(new LabelEvent("logoff"));
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }
}
