/*
 * Counts how many parts of the app are active. While any are, a heartbeat message (what 2048)
 * keeps cycling on a dedicated handler thread so online state is reported every 30 seconds.
 * acquire and release change the count under a lock shared with ReportHandler. release schedules
 * message 2049 ten seconds later, which stops the cycle if nothing is active by then. acquire
 * starts no heartbeat while no service token is cached.
 */
package com.bradatro.h2mgc.report;

import app.net.http.ConfigCache;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.UUID;

public class OnlineReporter {
    private static volatile OnlineReporter instance = null;
    /**
     * Guards activeCount, firstReport and lastReportTime; ReportHandler locks on it as well.
     */
    final Object lock = new Object();
    int activeCount = 0;
    String sessionId;
    Handler handler;
    private HandlerThread reportThread;
    private long lastReportTime;
    private boolean firstReport = true;

    public static OnlineReporter getInstance() {
        if (instance == null) {
            synchronized (OnlineReporter.class) {
                if (instance == null) {
                    instance = new OnlineReporter();
                }
            }
        }

        return instance;
    }

    /**
     * Drops a queued heartbeat without touching the active count, so the cycle stays stopped until
     * acquire or sendHeartbeat queues one again.
     */
    public void cancelHeartbeat() {
        if (handler.hasMessages(2048)) {
            handler.removeMessages(2048);
        }

    }

    public void sendHeartbeat() {
        synchronized (lock) {
            if (activeCount > 0) {
                handler.sendEmptyMessage(2048);
                lastReportTime = System.currentTimeMillis();
            }

        }
    }

    private OnlineReporter() {
        try {
            sessionId = UUID.randomUUID().toString();
            reportThread = new HandlerThread("tiny_online_report");
            if (reportThread != null) {
                reportThread.start();
                // The handler uses reportThread's looper, so every message is handled off the main
                // thread.
                handler = new ReportHandler(this, this.reportThread.getLooper());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void release() {
        synchronized (lock) {
            --activeCount;
            // The stop check runs 10 s later and acts only on a count of exactly zero, so an
            // acquire within those 10 s keeps the heartbeat going.
            if (activeCount <= 0) {
                handler.sendEmptyMessageDelayed(2049, 10000L);
            }

        }
    }

    public void acquire() {
        synchronized (lock) {
            ++activeCount;
            if (TextUtils.isEmpty(ConfigCache.getInstance().get("tg_service_token"))) {
                return;
            }

            // The first acquire that finds a token reports at once. After that, an immediate
            // report is sent only when the count goes to one, no heartbeat is queued and at least
            // 30 s have passed since lastReportTime. For example, a report at t=0 followed by an
            // acquire at t=20 s sends nothing new.
            if (firstReport) {
                firstReport = false;
                handler.sendEmptyMessage(2048);
                lastReportTime = System.currentTimeMillis();
            } else if (1 == activeCount && !handler.hasMessages(2048) && Math.abs(System.currentTimeMillis() - lastReportTime) >= 30000L) {
                handler.sendEmptyMessage(2048);
            }

        }
    }
}
