/*
 * Receives a loaded captcha image together with the token that was returned with it.
 */
package com.bradatro.h2mgc.account.ui;

import android.graphics.Bitmap;

public interface CaptchaCallback {
    void onImageLoaded(Bitmap image, String token);
}
