package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.xiaomi.accountsdk.account.data.AccountInfo;

/**
 * Stand-in for the passport SDK's AuthenticatorUtil: keeps signed-in accounts in Android's
 * AccountManager (type "com.xiaomi"). Plain: a signed-in user id becomes an account there when it
 * is not one yet; its service tokens are the account's auth tokens, which a test fills, and the
 * service token the sign-in handed over is kept with it. Removing an account drops it and its tokens.
 */
public class AuthenticatorUtil {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    /** Auth-token type of the service token a sign-in hands over; it serves a sid with none of its own. */
    public static final String SIGN_IN_TOKEN_TYPE = "sign_in";

    /** The account with this name, or whose user data "phone" is this id; null when none. */
    static Account findAccount(AccountManager am, String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
            if (id.equals(account.name) || id.equals(am.getUserData(account, "phone"))) {
                return account;
            }
        }
        return null;
    }

    public static void addOrUpdateAccountManager(Context context, AccountInfo info) {
        if (info == null || TextUtils.isEmpty(info.userId)) {
            return;
        }
        AccountManager am = AccountManager.get(context);
        Account account = findAccount(am, info.userId);
        if (account == null) {
            account = new Account(info.userId, ACCOUNT_TYPE);
            am.addAccountExplicitly(account, null, null);
        }
        if (!TextUtils.isEmpty(info.e)) {
            am.setAuthToken(account, SIGN_IN_TOKEN_TYPE, info.e);
        }
    }

    public static void removeAccount(Context context, Account account) {
        if (account != null) {
            AccountManager.get(context).removeAccountExplicitly(account);
        }
    }

    public static void clearAllXiaomiAccountCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
