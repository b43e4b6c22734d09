/*
 * Result of OrderLoginTask's login. RechargeHandler continues the payment on success and reports
 * retCode -1 on failure.
 */
package com.bradatro.h2mgc.pay.recharge;

public interface RechargeCallback {
  void onLoginSucceeded();
  void onLoginFailed();
}
