/*
 * Runs background work on one shared HandlerThread whose Looper feeds a single Handler, so posted
 * tasks run one at a time in posting order. getInstance and init perform the same guarded,
 * one-time start of that thread. execute attaches a callback to a Task and queues it. post queues
 * a plain Runnable and drops it silently if no worker has been started yet.
 */
package app.util;

import android.os.HandlerThread;

public class BackgroundThread {
    private static volatile BackgroundThread instance = null;
    private static HandlerThread workerThread;
    private static android.os.Handler workerHandler;

    private BackgroundThread() {

    }

    public static BackgroundThread getInstance() {

        // Double-checked locking on a volatile instance, so a thread that sees instance also sees
        // workerHandler.
        if (instance == null) {
            synchronized (BackgroundThread.class) {
                if (instance == null) {
                    if (workerThread == null) {
                        workerThread = new HandlerThread("ty_bk_task");
                    }
                    // start must come before getLooper, which returns null for a HandlerThread
                    // that is not alive.
                    workerThread.start();
                    workerHandler = new android.os.Handler(workerThread.getLooper());
                    instance = new BackgroundThread();
                }
            }
        }
        return instance;
    }

    /**
     * Same setup as getInstance without returning the instance, so callers can start the worker
     * thread ahead of the first task.
     */
    public static void init() {
        if (instance == null) {
            synchronized (BackgroundThread.class) {
                if (instance == null) {
                    if (workerThread == null) {
                        workerThread = new HandlerThread("ty_bk_task");
                    }
                    workerThread.start();
                    workerHandler = new android.os.Handler(workerThread.getLooper());
                    instance = new BackgroundThread();
                }
            }
        }
    }

    /**
     * execute is reachable only through the instance getInstance returns, so workerHandler is
     * already set here. Null tasks are ignored, and the callback is attached before posting so it
     * is in place when the worker runs the task.
     */
    public void execute(Task aTask, Task.Callback aCallback) {
        if (aTask == null) {
            return;
        }

        aTask.setCallback(aCallback);
        workerHandler.post(aTask);
    }

    public void post(Runnable runnable) {
        if (workerHandler != null) {
            workerHandler.post(runnable);
        }
    }

}
