/*
 * Window and view helpers for an Activity: read and set the window's brightness override, detach
 * backgrounds and children across a view tree, throttle rapid clicks, and put the system bars into
 * immersive modes. The click throttle keeps one static timestamp for the whole process, so taps on
 * different views count against the same interval.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

public class ScreenUtils {

    /**
     * Time of the last click that was let through; clicks judged rapid do not update it.
     */
    private static long lastClickTime;


    /**
     * Returns the window's screenBrightness override, where a negative value means no override and
     * the system brightness applies.
     */
    public static float getBrightness(Activity activity) {
        Window mWindow = activity.getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        return mParams.screenBrightness;
    }

    /**
     * light is a 0 to 1 brightness, or negative to clear the override; setAttributes must be
     * called again for the modified params to take effect.
     */
    public static void setBrightness(Activity activity, float light) {
        Window mWindow = activity.getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.screenBrightness = light;
        mWindow.setAttributes(mParams);
    }

    /**
     * view进行递归[内存释放]
     */
    public static void recycleView(View view) {
        if (view == null)
            return;

        // Clearing the drawable's callback drops the drawable's reference back to this view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleView(((ViewGroup) view).getChildAt(i));
            }

            // AdapterView does not support removeAllViews and throws, so adapter-backed views keep
            // their children after their subtree is processed.
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }

    }


    /**
     * 两次点击的时间间隔默认为300豪秒
     */
    public static boolean isRapidClick() {
        long intervalTime = 300;
        return isRapidClick(intervalTime);
    }

    /**
     * 两次点击的时间间隔默认为间隔时间
     */
    public static boolean isRapidClick(long intervalTime) {
        // A non-positive interval makes every click rapid. Otherwise, with the last accepted click
        // at 1000 ms and an interval of 300, a click at 1200 is rapid and the timestamp stays
        // 1000, while a click at 1350 is accepted and becomes the new timestamp. A zero or
        // negative duration, for example after the clock moves back, is accepted.
        if (intervalTime <= 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - lastClickTime;
        if (duration > 0 && duration < intervalTime) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static void hideSystemUi(Activity activity) {
        try {
            // Below KitKat nothing is changed; from KitKat on the navigation bar is hidden in
            // sticky immersive mode, leaving the status bar visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setStatusBarMode(Activity activity) {
        try {
            // Releases strictly between Honeycomb and KitKat get only the raw flag value 8; every
            // other release, including those before Honeycomb, gets sticky immersive full screen
            // with a hidden navigation bar.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View decorView = activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(8);
            } else {
                View decorView = activity.getWindow().getDecorView();

                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
