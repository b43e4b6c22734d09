package com.belsanex.pay.params;

import com.belsanex.pay.model.PayOrder;

/**
 * The request parameters OrderService sends, read from the order the app built; the order id the
 * server assigns is written back to it.
 */
public class PayParams {
    private final PayOrder order;

    public PayParams(PayOrder order) {
        this.order = order;
    }

    public String getGameId() {
        return order.getGameId();
    }

    public String getChannel() {
        return order.getChannel();
    }

    public String getSdkVersion() {
        return order.getSdkVersion();
    }

    public String getReturnUrl() {
        return order.getReturnUrl();
    }

    public String getDevAppId() {
        return order.getDevAppId();
    }

    public String getProductCode() {
        return order.getProductCode();
    }

    public String getCpOrderInfo() {
        return order.getCpOrderInfo();
    }

    /** A recharge is paid in payment mode (product code and pay session instead of a game order). */
    public boolean isPaymentMode() {
        return order.isRecharge();
    }

    public long getPersonalCertId() {
        return order.getPersonalCertId();
    }

    public long getComicsMoney() {
        return order.getComicsMoney();
    }

    public void setOrderId(String orderId) {
        order.setOrderId(orderId);
    }
}
