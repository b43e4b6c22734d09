package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.a.e;
import com.xiaomi.accountsdk.account.a.j;
import com.xiaomi.accountsdk.account.a.l;
import com.xiaomi.accountsdk.account.a.m;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;

import app.util.AppContext;

/**
 * Stand-in for the passport SDK's AccountHelper: password sign-in. Plain: it answers from the
 * accounts of type "com.xiaomi" in Android's AccountManager, which a test fills. The user id is an
 * account's name or its user data "phone"; the password is the account's password. User data
 * "captcha_url" (answer "captcha_code") asks for a captcha, "risk_url" for a risk check. A good
 * sign-in answers the account with its auth token for the asked service id.
 */
public class AccountHelper {

    public static AccountInfo loginByPassword(PasswordLoginParams params) throws l, m, e, j {
        Context context = AppContext.getAppContext();
        AccountManager am = AccountManager.get(context);
        Account account = AuthenticatorUtil.findAccount(am, params.userId);
        if (account == null) {
            throw new j("no account " + params.userId);
        }
        String captchaUrl = am.getUserData(account, "captcha_url");
        if (!TextUtils.isEmpty(captchaUrl)
                && !TextUtils.equals(params.captCode, am.getUserData(account, "captcha_code"))) {
            throw new l(captchaUrl);
        }
        String password = am.getPassword(account);
        if (TextUtils.isEmpty(password)) {
            throw new e(null, false);
        }
        if (!password.equals(params.password)) {
            throw new e(null, true);
        }
        String riskUrl = am.getUserData(account, "risk_url");
        if (!TextUtils.isEmpty(riskUrl)) {
            throw new m(riskUrl);
        }
        return new AccountInfo.a_2().k(account.name).c(am.peekAuthToken(account, params.serviceId)).a();
    }
}
