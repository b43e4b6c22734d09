/*
 * Builds the form fields for creating an order and for querying its status, picks the endpoint by
 * whether the params are in payment mode, and posts through HttpClient with callbacks that report
 * to the listener. setListener must be called before a reply arrives, because both callbacks use
 * the listener without a null check. createOrder's callback stores the server's orderId here and
 * queryOrderStatus sends it, so a query belongs after a successful creation.
 */
package com.belsanex.pay.order;

import app.base.util.log.Logger;
import app.net.http.ConfigCache;
import app.util.AppContext;

import android.text.TextUtils;

import com.belsanex.pay.model.PayOrder;
import com.belsanex.pay.network.HttpClient;
import com.belsanex.pay.params.PayParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class OrderService {
    PayParams params;
    private String itemsText;
    OrderListener listener;
    String orderId;
    PayOrder order;

    public OrderService(PayOrder order, PayParams params) {
        this.params = params;
        itemsText = Arrays.toString(order.getItemIds());
        this.order = order;
    }

    /**
     * Cancels every request tagged by HttpClient, including those of other services; Volley then
     * delivers no reply for them, so their callbacks do not run.
     */
    public void cancelRequests() {
        HttpClient.requestQueue.cancelAll(HttpClient.class);
    }

    public void setListener(OrderListener listener) {
        this.listener = listener;
    }

    /**
     * payType is not sent to the server; it only travels to the callback, which passes it to
     * openUrl along with the chosen URL.
     */
    public void createOrder(final String payType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("paymentType", String.valueOf(order.getPaymentType()));
        map.put("fromApp", "tinygame");
        if (!TextUtils.isEmpty(params.getGameId())) {
            map.put("gameId", params.getGameId());
        }
        if (!TextUtils.isEmpty(params.getChannel())) {
            map.put("channel", params.getChannel());
        }
        ConfigCache cfg = ConfigCache.getInstance();
        // A null token is dropped by HttpClient.post before sending.
        map.put("serviceToken", cfg.get("tg_service_token"));
        String sdkVersion = params.getSdkVersion();
        if (!TextUtils.isEmpty(sdkVersion)) {
            map.put("sdkVersion", sdkVersion);
        }
        String url = "https://api.coinshop.example/coin/order/createOrder";
        if (params.isPaymentMode()) {
            url = "https://api.coinshop.example/coin/payment/createOrder";
            if (AppContext.isTestEnv()) {
                url = "http://test.coinshop.example/coin/payment/createOrder";
            }
            map.put("returnUrl", params.getReturnUrl());
            map.put("devAppId", params.getDevAppId());
            map.put("appAccountId", cfg.get("appAccountId"));
            map.put("session", cfg.get("session"));
            map.put("productCode", params.getProductCode());
        } else {
            map.put("cpOrderInfo", params.getCpOrderInfo());
            long personalCertId = params.getPersonalCertId();
            // Only positive values are sent: a personalCertId or comicsMoney of 0 leaves the field
            // out, while comicsMoney 150 goes out as "150".
            if (personalCertId > 0) {
                map.put("personalCertId", String.valueOf(personalCertId));
            }
            long money = params.getComicsMoney();
            if (money > 0) {
                map.put("comicsMoney", String.valueOf(money));
            }
        }
        // Logs a copy without serviceToken and session so that neither is printed, while map keeps
        // both for the request.
        Map<String, String> logged = new HashMap<String, String>(map);
        logged.remove("serviceToken");
        logged.remove("session");
        Logger.print(logged.toString());
        HttpClient.post(url, map, new OrderCreateCallback(this, payType));
    }

    /**
     * Ignores data, and does nothing while no listener is set.
     */
    public void notifyCancelled(String data[]) {
        if (listener != null) {
            // 185 is the SDK's cancel code (the handlers answer the page -2, cancel)
            listener.onError(185);
        }
    }

    /**
     * Sends the orderId saved by the last successful createOrder; before one exists it is null and
     * is dropped from the form.
     */
    public void queryOrderStatus() {
        String url = "https://api.coinshop.example/coin/order/queryOrderStatus";
        Map<String, String> map = new HashMap<String, String>();
        ConfigCache cfg = ConfigCache.getInstance();
        map.put("serviceToken", cfg.get("tg_service_token"));
        String sdkVersion = params.getSdkVersion();
        if (!TextUtils.isEmpty(sdkVersion)) {
            map.put("sdkVersion", sdkVersion);
        }
        map.put("fromApp", "tinygame");
        map.put("orderId", orderId);
        if (params.isPaymentMode()) {
            url = "https://api.coinshop.example/coin/payment/queryOrderStatus";
            if (AppContext.isTestEnv()) {
                url = "http://10.38.162.153:8360/coin/payment/queryOrderStatus";
            }
            map.put("devAppId", params.getDevAppId());
            map.put("appAccountId", cfg.get("appAccountId"));
            map.put("session", cfg.get("session"));
        } else {
            // Unlike in createOrder, gameId and cpOrderInfo are put here unconditionally;
            // HttpClient.post removes either one if it is null.
            map.put("gameId", params.getGameId());
            map.put("cpOrderInfo", params.getCpOrderInfo());
        }
        HttpClient.post(url, map, new OrderQueryCallback(this));
    }
}
