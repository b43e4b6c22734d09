/*
 * Passes a Volley response body to the callback's onSuccess, then calls onFinish once that
 * returns.
 */
package com.belsanex.pay.network;

import com.android.volley.Response;

final class SuccessListener implements Response.Listener<String> {
    final RequestCallback callback;

    SuccessListener(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        callback.onSuccess(response);
        callback.onFinish();
    }
}
