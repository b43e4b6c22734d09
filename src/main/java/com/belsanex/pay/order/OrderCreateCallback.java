/*
 * Reads the order-creation reply and tells the service's listener what comes next: open a payment
 * URL, or fail with 3063 after reporting it. On a network error it reports 3060 and calls
 * onRequestFailed instead. A successful reply also records the server's order id for the later
 * status query.
 */
package com.belsanex.pay.order;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.belsanex.pay.stats.PayStatistics;
import com.belsanex.pay.network.RequestCallback;

import org.json.JSONObject;

import app.base.util.log.Logger;

class OrderCreateCallback extends RequestCallback {
    final OrderService owner;
    final String payType;

    OrderCreateCallback(OrderService owner, String payType) {
        this.owner = owner;
        this.payType = payType;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Logger.debug("", response);
            JSONObject result = new JSONObject(response);
            int code = result.optInt("code");
            String msg = result.optString("msg");
            if (200 == code) {
                // A 200 reply without data, a non-200 code and any parse failure all end the same
                // way: the failure is reported, then onError(3063) is called.
                if (result.has("data")) {
                    JSONObject data = result.optJSONObject("data");
                    String schemeUrl = data.optString("schemeUrl"), orderId;
                    // Stored on the service, whose queryOrderStatus sends it, and on the params.
                    owner.orderId = orderId = data.optString("orderId");
                    owner.params.setOrderId(orderId);
                    String codeUrl = data.optString("codeUrl"), mWebUrl =
                        data.optString("mWebUrl"), referer = data.optString("referer");
                    Logger.info("", mWebUrl);
                    Logger.info("referer", referer);
                    // Takes the first non-empty of schemeUrl, then mWebUrl (the only one sent with
                    // its referer), then codeUrl, which is sent even if empty; for example, an
                    // empty schemeUrl and a set mWebUrl opens mWebUrl with the referer.
                    if (!TextUtils.isEmpty(schemeUrl)) {
                        owner.listener.openUrl(payType, schemeUrl, null);
                    } else if (!TextUtils.isEmpty(mWebUrl)) {
                        owner.listener.openUrl(payType, mWebUrl, referer);
                    } else {
                        owner.listener.openUrl(payType, codeUrl, null);
                    }
                } else {
                    PayStatistics.getInstance().report(owner.order, owner.params, 3063);
                    owner.listener.onError(3063);
                }
            } else {
                PayStatistics.getInstance().report(owner.order, owner.params, 3063);
                owner.listener.onError(3063);

            }
        } catch (Exception e) {
            // Reached for a body that is not JSON, or for a data value that is not an object,
            // because data is then null.
            e.printStackTrace();
            PayStatistics.getInstance().report(owner.order, owner.params, 3063);
            owner.listener.onError(3063);
        }
    }

    @Override
    public void onError(VolleyError error) {
        // 网络请求报错了
        PayStatistics.getInstance().report(owner.order, owner.params, 3060);
        owner.listener.onRequestFailed();
    }

}
