/*
 * Fetches the coupons usable for one game payment in the background and delivers a filtered,
 * sorted list to a CouponsCallback on the main thread. doInBackground sends a GET with the game
 * id, fee, channel and cached service token, and returns the parsed JSON or null. onPostExecute
 * walks data.coupons, keeps the coupons below the fee, sorts them with CouponComparator and calls
 * onCouponsLoaded. Failures along the way are reported as null rather than as an empty list.
 */
package com.bradatro.h2mgc.pay.coupon;

import android.os.AsyncTask;

import app.net.http.ConfigCache;
import app.net.http.HttpClient;

import com.bradatro.h2mgc.channel.ChannelManager;
import com.bradatro.h2mgc.data.CouponInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponQueryTask extends AsyncTask<Void, Void, JSONObject> {
  private CouponsCallback callback;

  private String gameId;
  private String gameName;
  private long feeValue;

  public CouponQueryTask(CouponsCallback callback,String gameId,String gameName,long feeValue){
    this.callback = callback;
    this.gameId = gameId;
    this.gameName = gameName;
    this.feeValue = feeValue;
  }

  @Override
  protected JSONObject doInBackground(Void... params) {
    final String url = "https://api.example/stat/coupon/paymentCoupon";
    HttpClient hc = new HttpClient(url);
    hc.setUseGet(true);
    hc.addParam("fromApp","tinygame");
    hc.addParam("channel", ChannelManager.getInstance().getChannel());
    ConfigCache config = ConfigCache.getInstance();
    final String serviceToken = config.get("tg_service_token");
    hc.addParam("serviceToken",serviceToken);
    hc.addParam("gameId",gameId);
    hc.addParam("feeValue",String.valueOf(feeValue));
    // Any non-OK result code, like a parse error below, yields null, which the activity shows as
    // no network.
    HttpClient.ResultCode resultCode = hc.requestWithParams();
    if(HttpClient.ResultCode.OK==resultCode){
      final String resp = hc.getResponse();
      try{
        return new JSONObject(resp);
      } catch (Throwable e){
        e.printStackTrace();
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(JSONObject result) {
    super.onPostExecute(result);
    if(null==callback){
      return;
    }
    // A missing response, data object or coupons array all map to null. An array that exists but
    // has no kept entries yields an empty list instead.
    if(null==result){
      callback.onCouponsLoaded(null);
      return;
    }

    JSONObject jo = result.optJSONObject("data");
    if(null==jo){
      callback.onCouponsLoaded(null);
      return;
    }
    JSONArray couponJson = jo.optJSONArray("coupons");
    if(null==couponJson){
      callback.onCouponsLoaded(null);
      return;
    }

    ArrayList<CouponInfo> coupons = new ArrayList<CouponInfo>();
    final int length = couponJson.length();
    for(int i=0; i<length; i++){
      CouponInfo cpn = new CouponInfo(couponJson.optJSONObject(i));
      // Only coupons strictly below the fee are kept. For a fee of 600, a 600 coupon is dropped
      // and a 599 one kept. Each kept coupon gets the game name.
      if(cpn.certAmount<feeValue){
        cpn.gameName = gameName;
        coupons.add(cpn);
      }
    }
    // Sorting happens after filtering, so only kept coupons are compared.
    Collections.sort(coupons, new CouponComparator(this));
    callback.onCouponsLoaded(coupons);
  }
}
