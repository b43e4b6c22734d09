/*
 * Payment choices; the cashier itself sets Alipay, WeChat, or comis alone.
 */
package com.bradatro.h2mgc.pay;

/**
 * 支付方式
 */
public enum PayType {
    PAY_TYPE_ALIPAY,
    PAY_TYPE_ALIPAY_COMIS,
    PAY_TYPE_WXWAPPAY,
    PAY_TYPE_WXWAPPAY_COMIS,
    PAY_TYPE_QQWAPPAY,
    PAY_TYPE_COMIS //完全用米币支付
}
