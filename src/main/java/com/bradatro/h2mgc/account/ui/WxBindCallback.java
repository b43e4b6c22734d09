/*
 * Reacts to the outcome of binding a WeChat account for WxBindActivity. Cancel and success show a
 * toast and close the activity. A network error or a bind failure only shows a toast and leaves
 * the activity open.
 */
package com.bradatro.h2mgc.account.ui;

import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.xiaomi.passport.snscorelib.SNSManager;

class WxBindCallback extends SNSManager.SNSBindCallback {
    final WxBindActivity activity;

    WxBindCallback(final WxBindActivity activity){
        this.activity = activity;
    }


    @Override
    protected void onNetWorkErrorException() {
        Toast.makeText(activity, R.string.err_network_exception, Toast.LENGTH_LONG).show();
    }

    /**
     * Page completion needs no action here.
     */
    @Override
    protected void onPageFinished() {
    }

    @Override
    protected void onSNSBindCancel() {
        Toast.makeText(activity, "微信绑定已取消", Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    protected void onSNSBindFailed(int code, String message) {
        // code and message are not shown; every bind failure gets the same resource message.
        Toast.makeText(activity, R.string.bind_fail, Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onSNSBindFinished() {
        Toast.makeText(activity, "微信绑定成功", Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
