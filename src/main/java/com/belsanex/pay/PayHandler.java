package com.belsanex.pay;

import org.json.JSONObject;

/**
 * Answers one payment started through PayManager: exactly one of these is called, on the main
 * thread.
 */
public interface PayHandler {
    void onPaySuccess(String cpOrderId, JSONObject data);

    void onError(int code, String message);
}
