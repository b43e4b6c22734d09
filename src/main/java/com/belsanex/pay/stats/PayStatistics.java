package com.belsanex.pay.stats;

import app.base.util.log.Logger;

import com.belsanex.pay.model.PayOrder;
import com.belsanex.pay.params.PayParams;

/**
 * Records the failures of the order calls (3060 transport, 3063 create, 3064 query) with the order
 * they concern. Statistics are kept in the log; nothing is sent.
 */
public class PayStatistics {
    private static final PayStatistics instance = new PayStatistics();

    public static PayStatistics getInstance() {
        return instance;
    }

    public void report(PayOrder order, PayParams params, int code) {
        Logger.info("PayStatistics", "code=" + code
                + ";paymentType=" + (order == null ? "" : String.valueOf(order.getPaymentType()))
                + ";gameId=" + (params == null ? "" : params.getGameId())
                + ";orderId=" + (order == null ? "" : order.getOrderId()));
    }
}
