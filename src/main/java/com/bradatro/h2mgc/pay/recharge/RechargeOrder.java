/*
 * Holds the payment fields of a recharge request. fromJson returns null for null input, and the
 * opt getters turn missing keys into 0 or an empty string.
 */
package com.bradatro.h2mgc.pay.recharge;

import org.json.JSONObject;

public class RechargeOrder {
  public int paymentType;
  public long payMoney;
  public String productCode;
  public String returnUrl;

  private RechargeOrder(){
  }

  public static RechargeOrder fromJson(JSONObject jo){
    if(null==jo){
      return null;
    }
    RechargeOrder ro = new RechargeOrder();
    ro.paymentType = jo.optInt("paymentType");
    ro.payMoney = jo.optLong("payMoney");
    ro.productCode = jo.optString("productCode");
    ro.returnUrl = jo.optString("returnUrl");
    return ro;
  }
}
