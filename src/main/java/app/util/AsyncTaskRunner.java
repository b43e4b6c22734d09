/*
 * Runs AsyncTasks on two thread pools, with a one-thread backup pool that takes work the pools
 * reject. initPools must run before any primary or secondary execution, because getPool reads an
 * array whose entries start out null. Each Safely variant catches and logs failures instead of
 * throwing to the caller. Before Honeycomb, primary and secondary execution fall back to
 * AsyncTask's own execute.
 */
package app.util;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步任务线程池管理
 */
public class AsyncTaskRunner {
	private static ThreadPoolExecutor[] backgroundPools = new ThreadPoolExecutor[2];
	/**
	 * With one thread and a SynchronousQueue, this pool accepts a task only when its single thread
	 * is free or not yet started; otherwise execute throws RejectedExecutionException.
	 */
	static final ThreadPoolExecutor backupPool = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new SynchronousQueue());
	private static final RejectedExecutionHandler rejectionHandler = new BackupRejectionHandler();

	public static Executor getPool(int index) {
		// Index 0 is the primary pool and 1 is the secondary; any other index throws
		// ArrayIndexOutOfBoundsException.
		return backgroundPools[index];
	}

	public static <Params, Progress, Result> void executeOnSecondarySafely(AsyncTask<Params, Progress, Result> task, Params... params) {
		try {
			AsyncTaskRunner.executeOnSecondaryPool(task, params);
		}
		catch(RejectedExecutionException e) {
			Log.w("GC_TASK", "async task pool full");
		}
		catch(Throwable e) {
			Log.w("GC_TASK", e);
		}
	}

	/**
	 * Runs the task on the one-thread backup pool; if that thread is busy, the task is logged and dropped.
	 */
	public static <Params, Progress, Result> void executeOnBackupSafely(AsyncTask<Params, Progress, Result> task, Params... params) {
		try {
			task.executeOnExecutor(backupPool, params);
		}
		catch(Throwable e) {
			Log.w("AsyncTaskUtils", e);
		}
	}

	public static void initPools() {
		// 主线程池: 3-10 个线程, 同步队列, 空闲 15 秒回收
		AsyncTaskRunner.backgroundPools[0] = new ThreadPoolExecutor(3, 10, 15, TimeUnit.SECONDS, new SynchronousQueue(), rejectionHandler);
		// With a SynchronousQueue nothing waits, so an eleventh concurrent task is rejected and
		// handed to the backup pool. Core threads also time out, so an idle pool shrinks to zero
		// threads.
		AsyncTaskRunner.backgroundPools[0].allowCoreThreadTimeOut(true);

		// 第二线程池: 3-15 个线程, 无界队列, 空闲 10 秒回收
		AsyncTaskRunner.backgroundPools[1] = new ThreadPoolExecutor(3, 15, 10, TimeUnit.SECONDS, new LinkedBlockingQueue(), rejectionHandler);
		// Here tasks wait in an unbounded queue instead of reaching the rejection handler.
		AsyncTaskRunner.backgroundPools[1].allowCoreThreadTimeOut(true);
	}

	public static <Params, Progress, Result> void executeOnSecondaryPool(AsyncTask<Params, Progress, Result> task, Params... params) {
		// executeOnExecutor exists only from API 11 on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 使用第二线程池执行任务
			task.executeOnExecutor(AsyncTaskRunner.getPool(1), params);
		}
		else {
			// 否则使用 AsyncTask 默认的执行方式
			task.execute(params);
		}
	}

	public static <Params, Progress, Result> void executeOnPrimarySafely(AsyncTask<Params, Progress, Result> task, Params... params) {
		try {
			AsyncTaskRunner.executeOnPrimaryPool(task, params);
		}
		catch(RejectedExecutionException e) {
			Log.w("AsyncTaskUtils", "async task pool full");
		}
		catch(Throwable e) {
			Log.w("AsyncTaskUtils", e);
		}
	}

	public static <Params, Progress, Result> void executeOnPrimaryPool(AsyncTask<Params, Progress, Result> task, Params... params) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 使用主线程池执行任务
			task.executeOnExecutor(AsyncTaskRunner.getPool(0), params);
		}
		else {
			// 否则使用 AsyncTask 默认的执行方式
			task.execute(params);
		}
	}
}
