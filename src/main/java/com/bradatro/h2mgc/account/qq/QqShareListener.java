/*
 * Turns the outcome of a QQ share into a toast for success, cancel or an unknown result, and logs
 * each one under the manager's tag.
 */
package com.bradatro.h2mgc.account.qq;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import app.base.util.log.Logger;

class QqShareListener implements IUiListener {
    private final QqManager manager;

    QqShareListener(QqManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel() {
        Logger.log(QqManager.TAG, "onCancel");
        GameCenterUtil.showToastById(R.string.share_cancel);
    }

    @Override
    public void onComplete(Object response) {
        // Expects a non-null response, because toString is called before the success toast.
        Logger.log(QqManager.TAG, "onComplete response =" + response.toString());
        GameCenterUtil.showToastById(R.string.share_success);
    }

    @Override
    public void onError(UiError e) {
        // Errors show the unknown-result message, and the error itself goes only to the log.
        GameCenterUtil.showToastById(R.string.share_unknown);
        Logger.log(QqManager.TAG, "onError e" + e);
    }
}
