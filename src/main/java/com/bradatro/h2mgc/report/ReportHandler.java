/*
 * Handles OnlineReporter's messages on its report thread. A heartbeat message starts an
 * online-state upload while anything is active, then schedules itself again 30 seconds later. A
 * stop message removes the queued heartbeat once the active count is zero.
 */
package com.bradatro.h2mgc.report;

import app.util.AsyncTaskRunner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradatro.h2mgc.task.OnlineStatReporter;

class ReportHandler extends Handler {
    final OnlineReporter owner;

    ReportHandler(OnlineReporter owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 2048:// report online state and schedule the next report
                synchronized (owner.lock) {
                    if (owner.activeCount > 0) {
                        AsyncTaskRunner.executeOnPrimarySafely(new OnlineStatReporter(owner.sessionId), new Void[0]);
                    }
                }

                // Clearing any queued heartbeat first keeps at most one pending, so acquire or
                // sendHeartbeat calls between ticks don't start parallel 30 s cycles.
                if (owner.handler.hasMessages(2048)) {
                    owner.handler.removeMessages(2048);
                }

                // Rescheduled even when nothing is active; only the stop message or
                // cancelHeartbeat ends the cycle.
                owner.handler.sendEmptyMessageDelayed(2048, 30000L);
                break;
            case 2049:// stop reporting when nothing is active
                synchronized (owner.lock) {
                    if (owner.activeCount == 0 && owner.handler.hasMessages(2048)) {
                        owner.handler.removeMessages(2048);
                    }
                }
        }

    }
}
