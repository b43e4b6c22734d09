/*
 * Passes a cashier result to a PayHandler: code 0 starts the payment with the chosen type, fee and
 * coupon, and any other code reports failure -2 "cancel".
 */
package com.bradatro.h2mgc.pay;

class ForwardingPayCallback implements PayCallback {
	final PayHandler delegate;
	
	ForwardingPayCallback(PayHandler delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onPayResult(int resultCode, PayType payType, long fee, long couponId) {
		if (resultCode == 0) {
			delegate.startPay(payType, fee, couponId);
		} else {
			delegate.onPayFailed(-2, "cancel");
		}
	}
	
}
