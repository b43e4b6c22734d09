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
 * is not one yet; its service tokens are the account's auth tokens, which a test fills. Removing
 * an account drops it and its tokens.
 */
public class AuthenticatorUtil {
    public static final String ACCOUNT_TYPE = "com.xiaomi";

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
        if (findAccount(am, info.userId) == null) {
            am.addAccountExplicitly(new Account(info.userId, ACCOUNT_TYPE), null, null);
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
