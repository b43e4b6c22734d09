/*
 * Hooks for one post: onStart before queuing, then onSuccess or onError, each followed by
 * onFinish.
 */
package com.belsanex.pay.network;

import com.android.volley.VolleyError;

public abstract class RequestCallback {
	public void onStart() {
	}

	public abstract void onSuccess(String response);

	public abstract void onError(VolleyError error);

	public void onFinish() {
	}
}
