/*
 * Signs out of the Xiaomi account. The background step removes the system account if one exists
 * and clears the Xiaomi cookies, returning false if either throws. On the main thread it then
 * clears the saved account info, reports the result to the callback and switches to the local
 * account. These last steps run whether or not the background step succeeded.
 */
package com.bradatro.h2mgc.account.xiaomi;

import app.util.AppContext;

import android.accounts.Account;
import android.os.AsyncTask;

import com.bradatro.h2mgc.account.LoginManager;
import com.miui.webkit_api.ValueCallback;
import com.xiaomi.passport.utils.AuthenticatorUtil;

public class LogoutTask extends AsyncTask<Void, Void, Boolean> {

    private ValueCallback<Boolean> callback;

    public LogoutTask(ValueCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Account account = LoginManager.getInstance().getAccountManager().getXiaomiAccount();
            if (account != null) {
                AuthenticatorUtil.removeAccount(AppContext.getAppContext(), account);
            }
            AuthenticatorUtil.clearAllXiaomiAccountCookies(AppContext.getAppContext());
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        LoginManager.getInstance().saveAccountInfo(null);

        if (callback != null) {
            callback.onReceiveValue(success);
        }
        // switch local
        LoginManager.getInstance().switchToLocal();
    }
}
