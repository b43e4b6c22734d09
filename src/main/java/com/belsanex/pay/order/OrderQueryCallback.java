/*
 * Reads the order-status reply. Only a 200 code with status TRADE_SUCCESS reaches onPaid; every
 * other reply, including a closed, failed or still unpaid trade, gives onError(3064) with no
 * statistics report. A network error instead reports 3060 and calls onRequestFailed.
 */
package com.belsanex.pay.order;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.belsanex.pay.stats.PayStatistics;
import com.belsanex.pay.network.RequestCallback;

import org.json.JSONObject;

import app.base.util.log.Logger;

class OrderQueryCallback extends RequestCallback {
    final OrderService owner;

    OrderQueryCallback(OrderService owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Logger.info("queryOrder", response);
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code");
            if (200 == code) {
                JSONObject data = json.optJSONObject("data");
                String status = data.optString("status");
                // The whole data object, not just its status, goes to the listener.
                if (TextUtils.equals("TRADE_SUCCESS", status)) {
                    owner.listener.onPaid(status, data);
                } else if (TextUtils.equals("TRADE_CLOSED", status)
                    || TextUtils.equals("TRADE_FAIL", status)) {
                    owner.listener.onError(3064);
                } else {
                    // not paid (yet): the payment is not done, which the caller must hear too
                    owner.listener.onError(3064);
                }
            } else {
                owner.listener.onError(3064);
            }
        } catch (Exception e) {
            // A non-JSON body, or a 200 reply without a data object (data is then null), ends here
            // with 3064.
            e.printStackTrace();
            owner.listener.onError(3064);
        }
    }

    @Override
    public void onError(VolleyError error) {
        PayStatistics.getInstance().report(owner.order, owner.params, 3060);
        owner.listener.onRequestFailed();
    }
}
