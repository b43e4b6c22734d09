/*
 * Loads a captcha image from a URL on an AsyncTask background thread. The bitmap and its token are
 * then passed to a weakly held callback on the main thread.
 */
package com.bradatro.h2mgc.account.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;

import com.xiaomi.accountsdk.account.g;

import java.lang.ref.WeakReference;

public class CaptchaLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private String captchaToken;
    /**
     * Held weakly so a pending load does not keep the callback, an activity in the shown callers,
     * alive; if it has been collected, the result is dropped.
     */
    private WeakReference<CaptchaCallback> callbackRef;
    private String captchaUrl;

    public CaptchaLoadTask(CaptchaCallback captchaCallback, String captchaUrl) {
        this.callbackRef = new WeakReference(captchaCallback);
        this.captchaUrl = captchaUrl;
    }

    protected Bitmap doInBackground(Void... voidArr) {
        Pair<Bitmap, String> result = g.a(this.captchaUrl);
        // A null pair yields a null bitmap and leaves captchaToken null, so the callback still
        // fires, with both values null.
        if (result == null) {
            return null;
        }
        this.captchaToken = result.second;
        return result.first;
    }

    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (this.callbackRef.get() != null) {
            this.callbackRef.get().onImageLoaded(bitmap, this.captchaToken);
        }
    }
}
