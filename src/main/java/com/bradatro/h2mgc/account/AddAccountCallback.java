/*
 * Turns the outcome of an account-add request into a LoginResult for the caller's LoginCallback. A
 * result bundle with the boolean flag set maps to Success, a cancel error code maps to Cancel, and
 * anything else maps to Fail. If reading the result throws for any reason other than cancellation,
 * local mode opens the phone quick-login screen instead of reporting, and system mode reports
 * Fail.
 */
package com.bradatro.h2mgc.account;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bradatro.h2mgc.account.ui.PhoneQuickLoginActivity;
import com.bradatro.h2mgc.util.LaunchUtils;

import app.base.util.log.Logger;

class AddAccountCallback implements AccountManagerCallback<Bundle> {
    final LoginManager loginManager;
    final LoginCallback callback;
    final Activity activity;
    final String fromApp;
    final String visitorToken;

    AddAccountCallback(LoginManager loginManager, LoginCallback callback, Activity activity, String fromApp, String visitorToken) {
        this.loginManager = loginManager;
        this.callback = callback;
        this.activity = activity;
        this.fromApp = fromApp;
        this.visitorToken = visitorToken;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> result) {
        try {
            boolean accountAddSuccess = result.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
            // A missing error code reads as 0, so a failed add without one is reported as Fail,
            // not Cancel.
            int errorCode = result.getResult().getInt(AccountManager.KEY_ERROR_CODE);

            // login allows a null callback: the outcome then goes to no one.
            if (callback == null) {
                return;
            }
            if (accountAddSuccess) {
                callback.onResult(LoginManager.LoginResult.Success);
            } else {
                if(errorCode == AccountManager.ERROR_CODE_CANCELED) {
                    callback.onResult(LoginManager.LoginResult.Cancel);
                } else {
                    callback.onResult(LoginManager.LoginResult.Fail);
                }
            }
        } catch (OperationCanceledException e) {
            Logger.warn(e);
            if (callback != null) {
                callback.onResult(LoginManager.LoginResult.Cancel);
            }
        } catch (Throwable e) {
            Logger.warn(e);
            // In local mode the user is sent to quick login with the same source app and visitor
            // token, and the callback is not called at all on this path.
            if (loginManager.accountManager.isUseLocal()) {
                Intent intent = new Intent(activity, PhoneQuickLoginActivity.class);
                if (!TextUtils.isEmpty(fromApp)) {
                    intent.putExtra("com.bradatro.h2mgc.rprt_from_app", fromApp);
                }
                intent.putExtra("tiny_game_visitor_serivice_token", visitorToken);
                LaunchUtils.startActivitySafe(activity, intent);
            } else if (callback != null) {
                callback.onResult(LoginManager.LoginResult.Fail);
            }
        }
    }
}
