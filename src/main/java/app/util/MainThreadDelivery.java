/*
 * Runnable posted by Task that passes a computed result to the task's callback on the handler's
 * thread. The callback is read when this runs, not when it is built.
 */
package app.util;

class MainThreadDelivery implements Runnable {
	final Task owner;
	final Object result;

	MainThreadDelivery(Task task, Object result) {
		this.owner = task;
		this.result = result;
	}

	@Override
	public void run() {
		// 在 Task 任务执行完毕后, 对返回的结果进行回调
		owner.callback.onResult(result);
	}
}
