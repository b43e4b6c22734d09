/*
 * Performs the order-service login that gives a recharge a session. doInBackground needs a
 * logged-in account; it sends that account's service token with device and channel details and
 * returns the parsed reply or null. onPostExecute checks for code 200 and a data object, stores
 * any non-empty appAccountId and session in ConfigCache and saves the cache, then reports success
 * or failure to the RechargeCallback. RechargeHandler runs this task when no session is cached.
 */
package com.bradatro.h2mgc.pay.recharge;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.net.http.ConfigCache;
import app.net.http.HttpClient;
import app.base.util.log.Logger;

import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.TinyAccountInfo;
import com.bradatro.h2mgc.channel.ChannelManager;
import com.bradatro.h2mgc.util.DeviceInfo;

import org.json.JSONObject;

public class OrderLoginTask extends AsyncTask<Void,Void, JSONObject> {
  private RechargeCallback callback;

  public OrderLoginTask(RechargeCallback callback) {
    this.callback = callback;
  }

  @Override
  protected JSONObject doInBackground(Void... params) {
    TinyAccountInfo info = LoginManager.getInstance().getAccountInfo();
    // Without an account there is no service token to send, so the request is skipped and the
    // callback reports failure.
    if (info == null) {
      return null;
    }

    String url = "https://api.example/coin/order/sdkLogin";
    HttpClient hc = new HttpClient(url);
    hc.addParam("fromApp","tinygame");
    hc.addParam("serviceToken",info.serviceToken);
    hc.addParam("gameId",String.valueOf(0));
    hc.addParam("devAppId", "YOUR_DEV_APP_ID");
    hc.addParam("sdkVersion", DeviceInfo.versionName);
    hc.addParam("imei",DeviceInfo.imeiMd5);
    hc.addParam("channel", ChannelManager.getInstance().getChannel());
    hc.addParam("ua", app.util.DeviceInfo.getDeviceFingerprint());
    HttpClient.ResultCode resultCode = hc.requestWithParams();
    if(HttpClient.ResultCode.OK != resultCode){
      return null;
    }

    String response = hc.getResponse();
    try{
      // the response carries the session token, so it is not logged
      Logger.debug("orderLogin response received");
      return new JSONObject(response);
    } catch(Throwable e){
      e.printStackTrace();
      return null;
    }
  }

  @Override
  protected void onPostExecute(JSONObject result) {
    super.onPostExecute(result);
    if(null==result){
      if(null!=callback){
        callback.onLoginFailed();
      }
      return;
    }

    // A missing code reads as 0, so it fails like any other value that is not 200.
    int code = result.optInt("code");
    if(200!=code){
      if(null!=callback){
        callback.onLoginFailed();
      }
      return;
    }

    boolean updated=false;
    ConfigCache config = ConfigCache.getInstance();
    JSONObject jo = result.optJSONObject("data");
    if(null==jo){
      if(null!=callback){
        callback.onLoginFailed();
      }
      return;
    }
    String appAccountId = jo.optString("appAccountId");
    if(!TextUtils.isEmpty(appAccountId)){
      updated=true;
      config.put("appAccountId",appAccountId);
    }
    String session = jo.optString("session");
    if(!TextUtils.isEmpty(session)){
      updated=true;
      config.put("session",session);
    }

    // Success needs at least one of the two values. A reply with both empty counts as failure, and
    // nothing is saved.
    if(updated){
      config.saveAsync();
      if(null!=callback){
        callback.onLoginSucceeded();
      }
    } else {
      if(null!=callback){
        callback.onLoginFailed();
      }
    }
  }
}
