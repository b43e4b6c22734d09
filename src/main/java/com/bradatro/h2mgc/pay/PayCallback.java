package com.bradatro.h2mgc.pay;

/**
 * 收银台支付回调
 */
public interface PayCallback {
    /**
     * 用户确认支付或者取消支付后回调
     *
     * @param resultCode 0 表示确认支付, -2 表示取消.
     * @param payType    支付方式
     * @param fee        使用的米币金额 单位为分.
     * @param couponId 优惠券Id.
     */
    void onPayResult(int resultCode, PayType payType, long fee, long couponId);

}
