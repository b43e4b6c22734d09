/*
 * Receives the result of a QQ login that QqManager starts. A failure or a cancel shows a long
 * toast, and a successful response is only checked and logged. Each callback logs under the
 * manager's shared tag.
 */
package com.bradatro.h2mgc.account.qq;

import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import app.base.util.log.Logger;

class QqLoginListener implements IUiListener {

    private final QqManager manager;

    QqLoginListener(QqManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(Object response) {
        // A null response counts as a failed login and shows the same toast as the other failure
        // paths.
        if (null == response) {
            Logger.log(QqManager.TAG, "error");
            GameCenterUtil.showToastById(R.string.login_fail, Toast.LENGTH_LONG);
            return;
        }
        Logger.log(QqManager.TAG, "onComplete");
        try {
            // A response that is not a JSONObject throws ClassCastException here, and the catch
            // below turns it into the failure toast.
            JSONObject jsonResponse = (JSONObject) response;
            // An empty object such as {} is rejected before any key is read.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Logger.log(QqManager.TAG, "error rsp null");
                GameCenterUtil.showToastById(R.string.login_fail, Toast.LENGTH_LONG);
                return;
            }
            // read so that a response without a token fails the login
            String accessToken = jsonResponse.getString("access_token");
            // getString throws JSONException when its key is absent, so a missing expires_in or
            // openid also ends in the catch.
            String expiresIn = jsonResponse.getString("expires_in");
            String openId = jsonResponse.getString("openid");
            Logger.log(QqManager.TAG, "expires_in=" + expiresIn + " mOpenId =" + openId);
        } catch (Exception e) {
            Logger.log(QqManager.TAG, "e=" + e);
            GameCenterUtil.showToastById(R.string.login_fail, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onError(UiError e) {
        Logger.log(QqManager.TAG, "onQQException e=" + e.errorDetail);
        GameCenterUtil.showToastById(R.string.login_fail, Toast.LENGTH_LONG);
    }

    @Override
    public void onCancel() {
        Logger.log(QqManager.TAG, "cancel");
        // A cancel gets its own message, not the failure toast.
        GameCenterUtil.showToastById(R.string.login_cancel, Toast.LENGTH_LONG);
    }
}
