/*
 * Runs submitted tasks on one static cached thread pool, which creates threads as needed and
 * reuses idle ones.
 */
package net.zendero;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    static ExecutorService executor;

    static {
        executor = Executors.newCachedThreadPool();
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
