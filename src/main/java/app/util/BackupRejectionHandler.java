/*
 * Receives tasks that a pool turns away and hands them to the one-thread backup pool.
 */
package app.util;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class BackupRejectionHandler implements RejectedExecutionHandler {
	BackupRejectionHandler() {
	}

	@Override
	public void rejectedExecution(Runnable task, ThreadPoolExecutor pool) {
		// 线程池拒绝任务时, 交给单线程的备份线程池执行
		Log.i("AsyncTaskUtils", "AD SDK Thread pool executor: reject work, put into backup pool");
		try {
			// If the backup thread is busy this throws; the exception is logged and the task is
			// dropped.
			AsyncTaskRunner.backupPool.execute(task);
		}
		catch(Throwable e) {
			Log.w("AsyncTaskUtils", e);
		}
	}
}
