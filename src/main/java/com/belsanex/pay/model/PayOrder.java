package com.belsanex.pay.model;

import java.io.Serializable;

public class PayOrder implements Serializable {
    private long orderId;
    private String[] itemIds;
    private int paymentType;

    public long getOrderId() {
        return orderId;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setOrderId(long orderId) {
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

}
