package com.belsanex.pay.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

public class PayOrder implements Serializable {
    private String orderId;
    private String[] itemIds;
    private int paymentType;

    public String getOrderId() {
        return orderId;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setItemIds(String[] itemIds) {
        this.itemIds = itemIds;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String[] getItemIds() {
        return itemIds;
    }

    // The order as the app describes it: the page's purchase (fromJson) or a recharge.
    private String gameId;
    private String gameName;
    private String channel;
    private String sdkVersion;
    private String cpOrderId;
    private String cpOrderInfo;
    /** Price in cents. */
    private long amount;
    /** Comis (in cents) and coupon the user applies to this order. */
    private long comicsMoney;
    private long personalCertId;
    private int availCouponCount;
    private String[] payChannels;
    private boolean recharge;
    private String devAppId;
    private String productCode;
    private String returnUrl;
    /** The benefit the user chose last time, restored by the cashier; null for none. */
    public Benefit benefit;
    /** The most that may be paid through a channel; null for no limit. */
    public PayLimit payLimit;

    /** type 1 is comis, any other a coupon (certId, worth fee cents). */
    public static class Benefit implements Serializable {
        public int type;
        public long certId;
        public long fee;
    }

    /** maxAmount in yuan (0: no limit) and the message shown when a payment exceeds it. */
    public static class PayLimit implements Serializable {
        public double maxAmount;
        public String message;
    }

    /** The page's h5_pay parameters. */
    public static PayOrder fromJson(JSONObject json) {
        PayOrder order = new PayOrder();
        order.gameId = json.optString("gameId");
        order.gameName = json.optString("gameName");
        order.cpOrderId = json.optString("cpOrderId", null);
        order.cpOrderInfo = json.optString("cpOrderInfo");
        order.amount = json.optLong("amount");
        order.availCouponCount = json.optInt("availCouponCount");
        JSONArray channels = json.optJSONArray("payChannels");
        if (channels != null) {
            order.payChannels = new String[channels.length()];
            for (int i = 0; i < channels.length(); i++) {
                order.payChannels[i] = channels.optString(i);
            }
        }
        JSONObject benefit = json.optJSONObject("benefit");
        if (benefit != null) {
            order.benefit = new Benefit();
            order.benefit.type = benefit.optInt("type");
            order.benefit.certId = benefit.optLong("certId");
            order.benefit.fee = benefit.optLong("fee");
        }
        JSONObject payLimit = json.optJSONObject("payLimit");
        if (payLimit != null) {
            order.payLimit = new PayLimit();
            order.payLimit.maxAmount = payLimit.optDouble("maxAmount", 0);
            order.payLimit.message = payLimit.optString("message");
        }
        return order;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpOrderInfo() {
        return cpOrderInfo;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    /** The price as the cashier names it: the same amount in cents. */
    public long getFee() {
        return amount;
    }

    public long getComicsMoney() {
        return comicsMoney;
    }

    public void setComicsMoney(long comicsMoney) {
        this.comicsMoney = comicsMoney;
    }

    public long getPersonalCertId() {
        return personalCertId;
    }

    public void setPersonalCertId(long personalCertId) {
        this.personalCertId = personalCertId;
    }

    public int getAvailCouponCount() {
        return availCouponCount;
    }

    public String[] getPayChannels() {
        return payChannels;
    }

    /** The order id the pay server assigned. */
    public String getMiOrderId() {
        return orderId;
    }

    public boolean isRecharge() {
        return recharge;
    }

    public void setRecharge(boolean recharge) {
        this.recharge = recharge;
    }

    public String getDevAppId() {
        return devAppId;
    }

    public void setDevAppId(String devAppId) {
        this.devAppId = devAppId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
