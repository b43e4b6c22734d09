/*
 * Receives order outcomes: a payment URL to open, an error code, a paid status, a result map or a
 * network failure.
 */
package com.belsanex.pay.order;

import java.util.Map;

import org.json.JSONObject;

public interface OrderListener {
    void openUrl(String payType, String url, String referer);

    void onError(int errorCode);

    void onPaid(String status, JSONObject orderInfo);

    void onSuccess(Map<String, Object> payResult);

    void onRequestFailed();
}
