/*
 * Checks off the main thread whether WeChat is installed and newer than a version threshold. It
 * then passes the result to WxPayBase.onWeChatChecked on the main thread. The target is held
 * weakly, so the task doesn't keep it alive and skips the callback once it has been collected.
 */
package com.bradatro.h2mgc.pay;

import app.util.AppContext;

import android.os.AsyncTask;

import com.belsanex.pay.util.PayEnvChecker;

import java.lang.ref.WeakReference;

public class WeChatAvailabilityTask extends AsyncTask<Void, Void, Boolean> {

    private WeakReference<WxPayBase> callbackRef;

    public WeChatAvailabilityTask(WxPayBase wxPayBase) {
        callbackRef = new WeakReference<>(wxPayBase);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        final boolean isInstalled = PayEnvChecker.isWeChatInstalled(AppContext.getAppContext());
        if (isInstalled) {
            // WeChat must be newer than the minimum supported version
            if (PayEnvChecker.getWeChatVersion(AppContext.getAppContext()) > 570556416) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (null != callbackRef.get()) {
            callbackRef.get().onWeChatChecked(result);
        }
    }
}
