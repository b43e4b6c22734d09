/*
 * Posts and cancels progress notifications through one system NotificationManager that all static
 * methods share and fetch lazily. A caller takes an id from nextId, passes it to showProgress on
 * each update so the same notification is replaced in place, and passes it to cancel when
 * finished. Every public call goes through ensureManager first. On API 26 and later, that step
 * also registers the high-importance channel that showProgress targets, so the channel exists
 * before the first notify.
 */
package com.bradatro.h2mgc.notification;

import app.util.AppContext;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.DeviceInfo;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {
    /**
     * Starts at 666 and is incremented before it is returned, so the first id handed out is 667.
     * AtomicInteger keeps ids distinct when several threads ask at once.
     */
    private static final AtomicInteger idGenerator = new AtomicInteger(666);

    /**
     * volatile so the double-checked initialisation in ensureManager gives other threads a fully
     * assigned manager.
     */
    private static volatile NotificationManager notificationManager = null;

    public static int nextId() {
        return idGenerator.incrementAndGet();
    }

    public static void cancel(int id) {
        ensureManager();
        notificationManager.cancel(id);
    }

    /**
     * progress is a fraction clamped to 0..1. For example, 0.375 sets the bar to 37 of 100 and
     * passes 37.5 to the formatted text. Any failure while building or posting is caught and
     * printed, so a bad update never reaches the caller.
     */
    public static void showProgress(int id, String title, String speed, float progress, PendingIntent contentIntent) {
        try {
            ensureManager();
            if (progress < 0.0F) {
                progress = 0.0F;
            }

            if (progress > 1.0F) {
                progress = 1.0F;
            }

            RemoteViews views = new RemoteViews(AppContext.getAppContext().getPackageName(), R.layout.notification_progress_layout);
            views.setTextViewText(R.id.name, title);
            views.setTextViewText(R.id.speed, speed);
            views.setProgressBar(R.id.download_progress, 100, (int) (progress * 100.0F), false);
            views.setTextViewText(R.id.progress_text, AppContext.getAppContext().getString(R.string.has_download_process, progress * 100.0F));
            Notification.Builder builder;
            // The channel id must match the one registered in createChannel. Releases before API
            // 26 use the builder that takes no channel.
            if (DeviceInfo.sdkInt >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(AppContext.getAppContext(), "normal_notification_id");
            } else {
                builder = new Notification.Builder(AppContext.getAppContext());
            }

            builder.setTicker(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.mini_game);
            builder.setAutoCancel(true);
            builder.setContent(views);
            builder.setContentIntent(contentIntent);
            Notification notification = builder.build();
            // ongoing, keeping the auto-cancel set above
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(id, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannel(NotificationManager manager) {
        // Returns quietly on a null manager or below API 26. Looking the channel up first avoids
        // creating it a second time.
        if (manager != null) {
            if (DeviceInfo.sdkInt < Build.VERSION_CODES.O) {
                return;
            } else {
                if (manager.getNotificationChannel("normal_notification_id") == null) {
                    NotificationChannel channel = new NotificationChannel("normal_notification_id", "", NotificationManager.IMPORTANCE_HIGH);
                    channel.enableVibration(true);
                    channel.setLightColor(Color.BLUE);
                    manager.createNotificationChannel(channel);
                }

            }
        }
    }

    private static void ensureManager() {
        // The unlocked check keeps later calls cheap. The second check, under the class lock, lets
        // only one thread fetch the service and create the channel.
        if (notificationManager == null) {
            synchronized (NotificationHelper.class) {
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) AppContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    createChannel(notificationManager);
                }
            }
        }
    }
}
