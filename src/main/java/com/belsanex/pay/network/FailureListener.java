/*
 * Passes a Volley error to the callback's onError, then calls onFinish, so a failed post ends like
 * a successful one.
 */
package com.belsanex.pay.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class FailureListener implements Response.ErrorListener {
    final RequestCallback callback;

    FailureListener(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(error);
        callback.onFinish();
    }
}
