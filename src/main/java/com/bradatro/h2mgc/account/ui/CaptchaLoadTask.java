package com.bradatro.h2mgc.account.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;

import com.xiaomi.accountsdk.account.g;

import java.lang.ref.WeakReference;

public class CaptchaLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private String captchaToken;
    private WeakReference<CaptchaCallback> callbackRef;
    private String phone;

    public CaptchaLoadTask(CaptchaCallback captchaCallback, String str) {
        this.callbackRef = new WeakReference(captchaCallback);
        this.phone = str;
    }

    protected Bitmap doInBackground(Void... voidArr) {
        Pair result = g.a(this.phone);
        if (result == null) {
            return null;
        }
        this.captchaToken = (String) result.second;
        return (Bitmap) result.first;
    }

    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (this.callbackRef.get() != null) {
            ((CaptchaCallback) this.callbackRef.get()).onImageLoaded(bitmap, this.captchaToken);
        }
    }
}
