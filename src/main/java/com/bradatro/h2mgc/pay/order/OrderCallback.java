/*
 * Receives results of the comis order create and status-query tasks.
 */
package com.bradatro.h2mgc.pay.order;

import com.belsanex.pay.model.PayOrder;

import org.json.JSONObject;

public interface OrderCallback {
    void onOrderCreated(int code, JSONObject jsonData, PayOrder payOrder);

    void onPayResult(int code, JSONObject jsonData);
}
