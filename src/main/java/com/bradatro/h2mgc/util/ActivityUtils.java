/*
 * Checks whether an activity is on top of the foreground task. It compares the activity's class
 * name with the top activity of the first task the system reports.
 */
package com.bradatro.h2mgc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class ActivityUtils {

    public static boolean isTopActivity(Activity activity) {
        return isTopActivityNamed(activity, activity.getClass().getName());
    }

    private static boolean isTopActivityNamed(Context context, String activityName) {
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested. A null or empty list counts as not on top, and
        // so does a null context or an empty name.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ActivityManager.RunningTaskInfo info = list.get(0);
            return activityName.equals(info.topActivity.getClassName());
        }
        return false;
    }
}
