package com.xiaomi.passport.snscorelib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.net.http.HttpClient;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.f;
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.snscorelib.internal.entity.SNSLoginParameter;

import java.util.Locale;

/**
 * Stand-in for the passport SNS library's SNSManager (WeChat sign-in and bind). Plain: it answers
 * from the accounts of type "com.xiaomi" in Android's AccountManager, which a test fills. An
 * account is bound to a WeChat user by its user data "wx_openid"; user data "risk_url" asks for a
 * risk check. A sign-in with a bound open id answers the account with its auth token for the asked
 * service id; an unbound one asks for binding, on the web bind page (through the h2mgc.server
 * setting) when an account's user data "wx_web_bind" names that open id. Answers are posted to the
 * main thread.
 */
public class SNSManager {
    private static final String ACCOUNT_TYPE = "com.xiaomi";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    public SNSManager(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public interface SNSLoginCallback {
        void onBindLimit();

        void onNeedLoginForBind(SNSBindParameter bindParameter);

        void onNeedNotificationException(String message, String url);

        void onNetWorkErrorException();

        void onRedirectToWebLogin(SNSBindParameter bindParameter);

        void onSnsLoginFailed(int code, String message);

        void onSnsLoginSucess(AccountInfo accountInfo);
    }

    public abstract static class SNSBindCallback {
        protected abstract void onNetWorkErrorException();

        protected abstract void onPageFinished();

        protected abstract void onSNSBindCancel();

        protected abstract void onSNSBindFailed(int code, String message);

        protected abstract void onSNSBindFinished();
    }

    private static Account findBy(AccountManager am, String key, String value) {
        for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
            if (TextUtils.equals(value, am.getUserData(account, key))) {
                return account;
            }
        }
        return null;
    }

    public void snsLogin(final SNSLoginParameter parameter, final SNSLoginCallback callback) {
        final AccountManager am = AccountManager.get(context);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(parameter.code) || TextUtils.isEmpty(parameter.openId)) {
                    callback.onSnsLoginFailed(-1, "no auth code");
                    return;
                }
                Account account = findBy(am, "wx_openid", parameter.openId);
                if (account == null) {
                    SNSBindParameter bind = new SNSBindParameter(parameter.code, parameter.openId,
                            HttpClient.resolveUrl(f.e + "/sns/bind?sid=" + parameter.sid));
                    if (findBy(am, "wx_web_bind", parameter.openId) != null) {
                        callback.onRedirectToWebLogin(bind);
                    } else {
                        callback.onNeedLoginForBind(bind);
                    }
                    return;
                }
                String riskUrl = am.getUserData(account, "risk_url");
                if (!TextUtils.isEmpty(riskUrl)) {
                    callback.onNeedNotificationException("risk check", riskUrl);
                    return;
                }
                callback.onSnsLoginSucess(new AccountInfo.a_2().k(account.name)
                        .c(am.peekAuthToken(account, parameter.sid)).a());
            }
        });
    }

    /** Binds the WeChat user of the parameter to the signed-in account. */
    public static void snsBind(final SNSBindParameter parameter, final AccountInfo accountInfo, WebView webView,
                               final SNSBindCallback callback) {
        final AccountManager am = AccountManager.get(webView.getContext().getApplicationContext());
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Account account = null;
                for (Account one : am.getAccountsByType(ACCOUNT_TYPE)) {
                    if (accountInfo != null && TextUtils.equals(one.name, accountInfo.userId)) {
                        account = one;
                    }
                }
                if (account == null || parameter == null) {
                    callback.onSNSBindFailed(-1, "no account");
                    return;
                }
                Account bound = findBy(am, "wx_openid", parameter.sns_weixin_openId);
                if (bound != null && !bound.equals(account)) {
                    callback.onSNSBindFailed(-2, "already bound to another account");
                    return;
                }
                am.setUserData(account, "wx_openid", parameter.sns_weixin_openId);
                callback.onSNSBindFinished();
            }
        });
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            return System.getProperty("http.agent");
        }
    }

    public static String getLocaleString(Locale locale) {
        return locale == null ? "" : locale.toString();
    }
}
