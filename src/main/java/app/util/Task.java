/*
 * A Runnable that computes a result on the running thread. When a callback is set, it posts a
 * delivery runnable to the main handler or the background thread, as runOnMainThread chooses.
 */
package app.util;

public abstract class Task<T> implements Runnable {
	Callback callback;

	public abstract T compute();

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public abstract boolean runOnMainThread();

	@Override
	public void run() {
		T result = compute();
		// Without a callback the result is dropped and nothing is posted.
		if(callback == null) {
			return;
		}

		if(runOnMainThread()) {
			// MainHandler.init must have run first, or getInstance returns null.
			MainHandler.getInstance().post(new MainThreadDelivery(this, result));
		} else {
			BackgroundThread.getInstance().post(new BackgroundDelivery(this, result));
		}
	}

	public interface Callback<T> {
		void onResult(T result);
	}

}
