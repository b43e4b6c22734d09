package com.bradatro.h2mgc.ui;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Dims the game screen once it has gone untouched for the whole countdown; pause() (a touch, or
 * the screen leaving) stops the count and restores the brightness, resume() starts it again.
 */
class BrightnessTimer extends CountDownTimer {
    private static final float DIMMED = 0.1f;
    private final WeakReference<Activity> activityRef;

    BrightnessTimer(long totalMs, long intervalMs, Activity activity) {
        super(totalMs, intervalMs);
        activityRef = new WeakReference<Activity>(activity);
    }

    void pause() {
        cancel();
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    void resume() {
        cancel();
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        setBrightness(DIMMED);
    }

    private void setBrightness(float value) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (params.screenBrightness != value) {
            params.screenBrightness = value;
            activity.getWindow().setAttributes(params);
        }
    }
}
